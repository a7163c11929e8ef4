/*
 * Builds one event record from a comma-separated line of at least 50 fields, keeping every column
 * as a string and copying the separately passed internal date. The internal date is also parsed
 * into day, month and year numbers. After the fields are filled, the record is put into exactly
 * one of three kinds (moon phase, museum activity or astronomical event) by the three flags at the
 * bottom. A line with fewer than 50 fields leaves every field at its default and all three flags
 * false.
 */
package com.evnevo.Utilities;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventBean implements Serializable{
	
	/**
	 * Pattern d/M/yy accepts one- or two-digit day and month, e.g. "5/3/24" and "15/12/24" both
	 * parse.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("d/M/yy");
	private SimpleDateFormat hourMinSdf = new SimpleDateFormat("HH:mm");
	
	public String strColor="";
	public String cTitle="";
	public String eTitle="";
	public String cDesc="";
	public String eDesc="";
	public String cDetails="";
	public String eDetails="";
	public String strInterest="";
	public String strPromoStartDate="";
	public String strBranch="";
	public String strPromoEndDate="";
	public String eDates="";
	public String cDates="";
	public String eDuration="";
	public String cPDuration="";
	public String ePresenter="";
	public String cPresenter="";
	public String eVenue="";
	public String ePrice="";
	public String cPrice="";
	public String eDiscount="";
	public String cDiscount="";
	public String eTicketing="";
	public String cTicketing="";
	public String strTicketEnquiry="";
	public String strCounterSaleDay="";
	public String strPhone="";
	public String strFax="";
	public String strEmail="";
	public String eAgeLimit="";
	public String eRemarks="";
	public String cRemarks="";
	public String strResponsible="";
	public String strSubmitStatus="";
	public String strPromotionType="";
	public String strInternalDate="";
	public String strProgrammeCat="";
	
	public String strLocation="";
	public String isInternetBooking="";
	public String cAgeLimit="";
	public String eTicketURL="";
	public String cTicketURL="";
	public String isLCSD="";
	public String isPaidEvent="";
	public String strStartTime="";
	public String strEndTime="";
	public String eSpeaker="";
	public String cSpeaker="";
	public String strLevel="";
	public String cVenue="";
	
	//converted strInternalDate
	public int intDay=1;
	/**
	 * Holds 1 to 12 after a successful parse; the default 0 stays when the date can't be parsed.
	 */
	public int intMonth=0;
	public int intYear=1970;
	
	//Promotion period to show in detail
	public String datesForShowingInDetails;
	

	public EventBean(String in_line,String in_strSlashedInternalDate) {
		// String.split drops trailing empty strings, so a line whose last columns are empty yields
		// fewer than 50 parts and is not loaded at all. Fields can't hold a literal comma, which
		// is why "***" and "%" stand in for ", " and line breaks below.
		String[] results = in_line.split(",");
		
		// Check for no of fields.
		if (results.length >= 50) {
			strColor = results[0];
			cTitle = results[1];
			eTitle = results[2];
			cDesc = results[3];
			eDesc = results[4];
			cDesc = cDesc.replace("%", "\n");
			eDesc = eDesc.replace("%", "\n");
			cDetails = results[5];
			eDetails = results[6];				
			
			strInterest = results[7];
			strPromoStartDate = results[8];
			strBranch = results[9];
			strPromoEndDate = results[10];
			eDates = results[11];
			cDates = results[12];
			eDuration = results[13];
			cPDuration = results[14];
			ePresenter = results[15];
			cPresenter = results[16];
			eVenue = results[17];
			ePrice = results[18];
			cPrice = results[19];
			eDiscount = results[20];
			cDiscount = results[21];
			eTicketing = results[22];
			cTicketing = results[23];
			strTicketEnquiry = results[24];
			strCounterSaleDay = results[25];
			strPhone = results[26];
			strFax = results[27];
			strEmail = results[28];
			eAgeLimit = results[29];	
			eRemarks = results[30];	
			eRemarks=eRemarks.replaceAll("\\*\\*\\*", ", ");
			cRemarks = results[31];
							
			strResponsible = results[32];
			strSubmitStatus = results[33];
			strPromotionType = results[34];
			
			// Stays null, not "", when the line is rejected, since this field has no initializer.
			datesForShowingInDetails=results[35];
			
			//internal date is given in d/M/yy form
			strInternalDate=in_strSlashedInternalDate;
			
			//parse with sdf into day, month and year
			Date dateStrInternalDate;
			try {
				// Date.getMonth is 0-based and getYear counts from 1900, hence the adjustments:
				// "5/3/24" gives intDay 5, intMonth 3, intYear 2024. On ParseException the
				// defaults 1, 0 and 1970 are kept.
				dateStrInternalDate = sdf.parse(in_strSlashedInternalDate);
				intDay=dateStrInternalDate.getDate();
				intMonth=dateStrInternalDate.getMonth() + 1;
				intYear=dateStrInternalDate.getYear() + 1900;
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			
			
			strProgrammeCat = results[36];
			
			
			strLocation = results[37];
			isInternetBooking = results[38];
			cAgeLimit = results[39];
			eTicketURL = results[40];
			cTicketURL = results[41];
			isLCSD = results[42];
			isPaidEvent = results[43];
			strStartTime = results[44];	
			
			//include the leading 0, e.g. 9:00 to 09:00
			if(strStartTime.length() > 1 && strStartTime.charAt(1) == ':') strStartTime = "0"+strStartTime;
			
			strEndTime = results[45];
			//include the leading 0, e.g. 9:00 to 09:00
			if(strEndTime.length() > 1 && strEndTime.charAt(1) == ':') strEndTime = "0"+strEndTime;
			
			eSpeaker=results[46];
			eSpeaker=eSpeaker.replaceAll("\\*\\*\\*", ", ");
			cSpeaker=results[47];
			
			
			strLevel=results[48];
			cVenue=results[49];
			
			
			// Runs after the start time was zero-padded, so a "NIL" end becomes the padded start,
			// e.g. "09:00", and the event has zero length.
			if(strEndTime.equalsIgnoreCase("NIL")){
				strEndTime=strStartTime;
			}
			
			
			Log.d("eventbean", "strLevel:"+strLevel+" "+strLevel.equalsIgnoreCase("NIL"));
			
			// Moon phases are detected from the English title only, lower-cased with
			// Locale.ENGLISH so the device locale can't change the match. Level "NIL" marks a
			// museum activity only when the title isn't a moon phase.
			if(eTitle.toLowerCase(Locale.ENGLISH).startsWith("new moon") || 
					eTitle.toLowerCase(Locale.ENGLISH).startsWith("first quarter") ||
					eTitle.toLowerCase(Locale.ENGLISH).startsWith("full moon") ||
					eTitle.toLowerCase(Locale.ENGLISH).startsWith("last quarter")){
				isMoonface=true;
			}else{
				if(strLevel.equalsIgnoreCase("NIL")){
					isMuseumActivity=true;
				}
			}
			
			// Any accepted line that is neither a moon phase nor a museum activity counts as
			// astronomical, so exactly one flag ends up true.
			if(isMoonface||isMuseumActivity){
				
			}else
				isAstronomicalEvent=true;
			
			
			Log.d("eventbean", " isMuseumActivity: "+isMuseumActivity+" ismoonphase: "+isMoonface+" isAstronomicalEvent: "+isAstronomicalEvent+" eTitle: "+eTitle);
		}
	}


	
	
	
	/**
	 * Though declared after the constructor, these initializers run before its body, so they don't
	 * overwrite the flags it sets.
	 */
	public boolean isMuseumActivity=false;
	public boolean isMoonface=false;
	public boolean isAstronomicalEvent=false;
}
