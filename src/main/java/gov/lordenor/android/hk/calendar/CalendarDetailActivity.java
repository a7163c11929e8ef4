/*
 * Shows one calendar event passed in by intent, in English or Chinese depending on isEnglish(),
 * and hides every row whose value is the "NIL" placeholder. It also lets the user share the event
 * through Facebook, email, WhatsApp or SMS. onCreate reads the event, fills the views, wires the
 * share menu and builds a spoken summary for screen readers. A Facebook share runs from the menu
 * tap to login, then to feed publish, then to the publish listener, while onActivityResult passes
 * results back to the library. onActivityResult and the publish listener share the postHandled
 * flag, which is reset on each tap, so only one outcome dialog appears per attempt.
 */
package gov.lordenor.android.hk.calendar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnevo.Utilities.EventBean;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk._AbstractActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarDetailActivity extends _AbstractActivity
{
	ImageView					img_share;

	/**
	 * The backdrop and the share menu are shown and hidden together: the share icon opens both,
	 * and tapping the backdrop closes both.
	 */
	RelativeLayout				menuBack;
	LinearLayout				menuLayout;
	TextView					shareFacebook;
	TextView					shareEmail;
	TextView					shareWhatsapp;
	TextView					shareSms;

	TextView					txtTitle;				// Title
	TextView					txtDesc;				// Description

	TextView					txtSpeaker;				// Speaker
	TextView					txtDate;				// Date
	TextView					txtTime;				// Time
	TextView					txtVenue;				// Venue
	TextView					txtDetails;				// Details
	TextView					txtRemarks;				// Remarks

	/**
	 * Header labels that are hidden together with their value view when the value is "NIL". Their
	 * text is also read into the talkback summary.
	 */
	TextView					txtSpeaker_header;
	TextView					txtDate_header;
	TextView					txtTime_header;
	TextView					txtVenue_header;
	TextView					txtDetails_header;
	TextView					txtRemarks_header;

	/**
	 * Event taken from the "event" intent extra in onCreate. Its string fields are read without
	 * null checks, so the extra and all of its fields must be present. "NIL" in a field means no
	 * value.
	 */
	EventBean					bean;

	/**
	 * Set on every onResume, so it is null until the first resume. The share click and
	 * onActivityResult both use it.
	 */
	SimpleFacebook				mSimpleFacebook;

	boolean postHandled = false;  // to avoid double calling the callback

	/**
	 * Read from a resource boolean in onCreate. When it is false, the activity is locked to
	 * portrait.
	 */
	boolean isTablet;

	/**
	 * Looks up this package's signing certificates and logs the Base64 SHA digest of each one
	 * under the "facebook" tag. If the package is not found or the digest algorithm is missing,
	 * nothing is logged.
	 */
	public static void printHashKey(final Context pContext)
	{
		try
		{
			final PackageInfo info = pContext.getPackageManager().getPackageInfo("gov.lordenor.android.hk", PackageManager.GET_SIGNATURES);
			for (final Signature signature : info.signatures)
			{
				final MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				final String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("facebook", "keyHash: " + keyHash);
			}
		}
		catch (final PackageManager.NameNotFoundException e)
		{
		}
		catch (final NoSuchAlgorithmException e)
		{
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Logs every extra in the result through bundle2string, or "bundle is null" when there is
		// no intent.
		Log.d("facebook", bundle2string(data != null ? data.getExtras() : null));

		if (data != null)
		{
			// The share dialog reports how it ended in this extra. "post" counts as success, and
			// any other non-null value counts as failure. A missing extra leaves the outcome to
			// the publish listener.
			final String postStr = data.getStringExtra("com.facebook.platform.extra.COMPLETION_GESTURE");

			if (postStr != null)
			{
				if (postStr.equals("post"))
				{
					showSuccessDialog();
					postHandled = true;
				}
				else
				{
					showFailDialog();
					postHandled = true;
				}
			}
		}

		// The flag is set before the result is handed to the library, so any publish callback
		// triggered from here finds it true and shows no second dialog.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Fetches the library instance bound to this activity again on each resume, so the login
		// and publish calls always run against the current activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	// Login listener
	OnLoginListener onLoginListener = new OnLoginListener()
	{
		@Override
		public void onLogin()
		{
			Log.i(TAG, "Logged in");

			Feed feed = null;

			// Builds the feed in the display language. In description, date and time order, each
			// part is skipped when it is "NIL". For example, eDesc "NIL", dates "1/2/2015" and
			// times "10:00" and "11:00" give "1 Feb 2015, Sunday\n10:00 - 11:00\n". The time part
			// needs both ends present.
			if (isEnglish())
			{
				final Feed.Builder feedBuilder = new Feed.Builder();

				String desc = "";

				if (!bean.eDesc.equalsIgnoreCase("NIL"))
					desc += bean.eDesc + "\n";
				if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
					desc += changeDateFormatEng(bean.datesForShowingInDetails) + "\n";
				if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
					desc += bean.strStartTime + " - " + bean.strEndTime + "\n";

				if (!desc.isEmpty())
					feedBuilder.setDescription(desc);

				// The link prefers this language's details when it is an http or https URL, falls
				// back to the other language's details, and otherwise uses a fixed page.
				if (!bean.eDetails.equalsIgnoreCase("NIL") && (bean.eDetails.startsWith("http://") || bean.eDetails.startsWith("https://")))
					feedBuilder.setLink(bean.eDetails);
				else if (!bean.cDetails.equalsIgnoreCase("NIL") && (bean.cDetails.startsWith("http://") || bean.cDetails.startsWith("https://")))
					feedBuilder.setLink(bean.cDetails);
				else
					feedBuilder.setLink("http://www.lcsd.gov.hk/ce/Museum/Space/e_index.htm");

				feedBuilder.setName(bean.eTitle);
				feed = feedBuilder.build();
			}
			else
			{
				final Feed.Builder feedBuilder = new Feed.Builder();

				String desc = "";

				if (!bean.cDesc.equalsIgnoreCase("NIL"))
					desc += bean.cDesc + "\n";
				if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
					desc += changeDateFormatChi(bean.datesForShowingInDetails) + "\n";
				if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
					desc += bean.strStartTime + " - " + bean.strEndTime + "\n";

				if (!desc.isEmpty())
					feedBuilder.setDescription(desc);

				if (!bean.cDetails.equalsIgnoreCase("NIL") && (bean.cDetails.startsWith("http://") || bean.cDetails.startsWith("https://")))
					feedBuilder.setLink(bean.cDetails);
				else if (!bean.eDetails.equalsIgnoreCase("NIL") && (bean.eDetails.startsWith("http://") || bean.eDetails.startsWith("https://")))
					feedBuilder.setLink(bean.eDetails);
				else
					feedBuilder.setLink("http://www.lcsd.gov.hk/CE/Museum/Space/index.htm");

				feedBuilder.setName(bean.cTitle);
				feed = feedBuilder.build();
			}

			// publish the feed
			mSimpleFacebook.publish(feed, true, onPublishListener);
		}

		@Override
		public void onNotAcceptingPermissions(final Permission.Type type)
		{
			// Login failures show the failure dialog directly, without checking or setting
			// postHandled.
			showFailDialog();
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onException(final Throwable throwable)
		{
			showFailDialog();
		}

		@Override
		public void onFail(final String reason)
		{
			showFailDialog();
		}
	};

	// Publish listener
	final OnPublishListener onPublishListener = new OnPublishListener()
	{
		@Override
		public void onFail(final String reason)
		{
			Log.d("fb", "fail :" + reason);
			// Each publish outcome shows a dialog only if none has been shown since the last
			// Facebook tap, whether by onActivityResult or by an earlier callback.
			if (!postHandled)
			{
				showFailDialog();
				postHandled = true;
			}
		}

		@Override
		public void onException(final Throwable throwable)
		{
			throwable.printStackTrace();
			if (!postHandled)
			{
				showFailDialog();
				postHandled = true;
			}
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onComplete(final String postId)
		{
			if (!postHandled)
			{
				showSuccessDialog();
				postHandled = true;
			}
		}
	};

	private void showFailDialog()
	{
		// The dialog cannot be cancelled, so the user must press OK to dismiss it.
		// showSuccessDialog follows the same pattern.
		final AlertDialog.Builder builder = new AlertDialog.Builder(_self);
		builder.setMessage(getResources().getString(R.string.fb_fail))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.dismiss();
					}
				}).show();
	}

	private void showSuccessDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(_self);
		builder.setMessage(getResources().getString(R.string.fb_success))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The tablet flag and the orientation request come before super.onCreate and
		// setContentView, so the layout is inflated in the locked orientation. Of the two
		// requests, the later portrait one is the one in effect.
		isTablet = getResources().getBoolean(R.bool.isTablet);

		if (!isTablet)
		{
			// lock phones to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_detail);
		
		// A missing "type" extra defaults to 0, which selects the museum picture. Any other value
		// selects the general event background.
		int eventType = getIntent().getIntExtra("type", 0);
		
		//set bg pic
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape layouts show the picture in the full background view, and portrait layouts
			// show it in the event image view.
			if (eventType == 0) {			
				((ImageView) findViewById(R.id.main_layout_bg)).setImageResource(R.drawable.museum_event_pic_transparent);
			}
			else
			{	
				((ImageView) findViewById(R.id.main_layout_bg)).setImageResource(R.drawable.event_bg);
			}
		}
		else //Orientation_Portrait
		{
			if (eventType == 0) {
				((ImageView) findViewById(R.id.eventImage)).setImageResource(R.drawable.museum_event_pic_transparent);
			}
			else
			{	
				((ImageView) findViewById(R.id.eventImage)).setImageResource(R.drawable.event_bg);
			}
		}
		bean = (EventBean) getIntent().getSerializableExtra("event");

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtVenue = (TextView) findViewById(R.id.txtVenue);
		txtDetails = (TextView) findViewById(R.id.txtDetails);
		txtRemarks = (TextView) findViewById(R.id.txtRemarks);

		txtSpeaker_header = (TextView) findViewById(R.id.txtSpeaker_header);
		txtDate_header = (TextView) findViewById(R.id.txtDate_header);
		txtTime_header = (TextView) findViewById(R.id.txtTime_header);
		txtVenue_header = (TextView) findViewById(R.id.txtVenue_header);
		txtDetails_header = (TextView) findViewById(R.id.txtDetails_header);
		txtRemarks_header = (TextView) findViewById(R.id.txtRemarks_header);

		img_share = (ImageView) findViewById(R.id.img_share);
		menuBack = (RelativeLayout) findViewById(R.id.menu_back);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		shareFacebook = (TextView) findViewById(R.id.menu_facebook);
		shareEmail = (TextView) findViewById(R.id.menu_email);
		shareWhatsapp = (TextView) findViewById(R.id.menu_whatsapp);
		shareSms = (TextView) findViewById(R.id.menu_sms);

		// The English and Chinese branches fill the same views from the e* or c* fields. Dates are
		// set even when they are "NIL": "NIL" fails to parse, so the date text becomes "" and the
		// row is hidden below.
		if (isEnglish())
		{
			setText(txtDate, changeDateFormatEng(bean.datesForShowingInDetails));
			setText(txtTitle, bean.eTitle);
			setText(txtDesc, bean.eDesc);
			
			
			if(bean.eDesc.equalsIgnoreCase("NIL")) {
				txtDesc.setVisibility(TextView.GONE);	
			}
			
			setText(txtSpeaker, bean.eSpeaker);

			// Identical start and end times show once. For example, "10:00" and "10:00" show
			// "10:00", while "10:00" and "11:00" show "10:00 - 11:00".
			if (bean.strStartTime.equalsIgnoreCase(bean.strEndTime))
				setText(txtTime, bean.strStartTime);
			else
				setText(txtTime, bean.strStartTime + " - " + bean.strEndTime);
			setText(txtVenue, bean.eVenue);
			setText(txtDetails, bean.eDetails);
			setText(txtRemarks, bean.eRemarks);

			if (bean.eSpeaker.equalsIgnoreCase("NIL"))
			{
				txtSpeaker.setVisibility(TextView.GONE);
				txtSpeaker_header.setVisibility(TextView.GONE);
			}
			if (bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
			{
				txtDate.setVisibility(TextView.GONE);
				txtDate_header.setVisibility(TextView.GONE);
			}
			// The time row is hidden only when both ends are "NIL".
			if (bean.strStartTime.equalsIgnoreCase("NIL") && bean.strEndTime.equalsIgnoreCase("NIL"))
			{
				txtTime.setVisibility(TextView.GONE);
				txtTime_header.setVisibility(TextView.GONE);
			}
			if (bean.eVenue.equalsIgnoreCase("NIL"))
			{
				txtVenue.setVisibility(TextView.GONE);
				txtVenue_header.setVisibility(TextView.GONE);
			}
			if (bean.eDetails.equalsIgnoreCase("NIL"))
			{
				txtDetails.setVisibility(TextView.GONE);
				txtDetails_header.setVisibility(TextView.GONE);
			}
			if (bean.eRemarks.equalsIgnoreCase("NIL"))
			{
				txtRemarks.setVisibility(TextView.GONE);
				txtRemarks_header.setVisibility(TextView.GONE);
			}

			if (bean.eDetails.startsWith("http://") || bean.eDetails.startsWith("https://"))
			{
				txtDetails.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						final String link = bean.eDetails;
						final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						_self.startActivity(browserIntent);
					}
				});
				txtDetails.setTextColor(getResources().getColor(R.color.details_link));
			}
		}
		else
		{
			setText(txtDate, changeDateFormatChi(bean.datesForShowingInDetails));
			setText(txtTitle, bean.cTitle);
			setText(txtDesc, bean.cDesc);
			
			if(bean.cDesc.equalsIgnoreCase("NIL")) {
				txtDesc.setVisibility(TextView.GONE);	
			}
			
			setText(txtSpeaker, bean.cSpeaker);
			if (bean.strStartTime.equalsIgnoreCase(bean.strEndTime))
				setText(txtTime, bean.strStartTime);
			else
				setText(txtTime, bean.strStartTime + " - " + bean.strEndTime);
			setText(txtVenue, bean.cVenue);
			setText(txtDetails, bean.cDetails);
			setText(txtRemarks, bean.cRemarks);

			if (bean.cSpeaker.equalsIgnoreCase("NIL"))
			{
				txtSpeaker.setVisibility(TextView.GONE);
				txtSpeaker_header.setVisibility(TextView.GONE);
			}
			if (bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
			{
				txtDate.setVisibility(TextView.GONE);
				txtDate_header.setVisibility(TextView.GONE);
			}
			if (bean.strStartTime.equalsIgnoreCase("NIL") && bean.strEndTime.equalsIgnoreCase("NIL"))
			{
				txtTime.setVisibility(TextView.GONE);
				txtTime_header.setVisibility(TextView.GONE);
			}
			if (bean.cVenue.equalsIgnoreCase("NIL"))
			{
				txtVenue.setVisibility(TextView.GONE);
				txtVenue_header.setVisibility(TextView.GONE);
			}
			if (bean.cDetails.equalsIgnoreCase("NIL"))
			{
				txtDetails.setVisibility(TextView.GONE);
				txtDetails_header.setVisibility(TextView.GONE);
			}
			if (bean.cRemarks.equalsIgnoreCase("NIL"))
			{
				txtRemarks.setVisibility(TextView.GONE);
				txtRemarks_header.setVisibility(TextView.GONE);
			}

			if (bean.cDetails.startsWith("http://") || bean.cDetails.startsWith("https://"))
			{
				txtDetails.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						final String link = bean.cDetails;
						final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						_self.startActivity(browserIntent);
					}
				});
				txtDetails.setTextColor(getResources().getColor(R.color.details_link));
			}
		}

		// The share icon only reveals the menu. Each menu entry then builds its own message from
		// the bean.
		img_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View arg0)
			{
				menuLayout.setVisibility(View.VISIBLE);
				menuBack.setVisibility(View.VISIBLE);
			}
		});

		shareFacebook.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View arg0)
			{
				// Clears the flag so this attempt can show its own outcome dialog. Login then
				// leads to onLogin, which publishes.
				postHandled = false;

				mSimpleFacebook.login(onLoginListener);
			}
		});

		shareEmail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View arg0)
			{
				// A "mailto" URI with an empty address limits the chooser to email apps. The body
				// is the title, then the date, time, description and details, each separated by a
				// blank line and each skipped when it is "NIL".
				final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
				if (isEnglish())
				{
					intent.putExtra(Intent.EXTRA_SUBJECT, bean.eTitle);
					String content = bean.eTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatEng(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.eDesc.equalsIgnoreCase("NIL"))
						content += bean.eDesc + "\n\n";
					if (!bean.eDetails.equalsIgnoreCase("NIL"))
						content += bean.eDetails;
					intent.putExtra(Intent.EXTRA_TEXT, content);
				}
				else
				{
					intent.putExtra(Intent.EXTRA_SUBJECT, bean.cTitle);
					String content = bean.cTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatChi(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.cDesc.equalsIgnoreCase("NIL"))
						content += bean.cDesc + "\n\n";
					if (!bean.cDetails.equalsIgnoreCase("NIL"))
						content += bean.cDetails;
					intent.putExtra(Intent.EXTRA_TEXT, content);
				}
				startActivity(Intent.createChooser(intent, "Email"));
				// Only the email entry closes the menu after launching. The menu stays open after
				// the WhatsApp and SMS entries.
				menuLayout.setVisibility(View.GONE);
				menuBack.setVisibility(View.GONE);
			}
		});

		shareWhatsapp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View arg0)
			{

				// The intent is limited to the "com.whatsapp" package and carries the same body
				// text as the email, with no subject.
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("com.whatsapp");
				if (isEnglish())
				{
					String content = bean.eTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatEng(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.eDesc.equalsIgnoreCase("NIL"))
						content += bean.eDesc + "\n\n";
					if (!bean.eDetails.equalsIgnoreCase("NIL"))
						content += bean.eDetails;
					intent.putExtra(Intent.EXTRA_TEXT, content);
				}
				else
				{
					String content = bean.cTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatChi(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.cDesc.equalsIgnoreCase("NIL"))
						content += bean.cDesc + "\n\n";
					if (!bean.cDetails.equalsIgnoreCase("NIL"))
						content += bean.cDetails;
					intent.putExtra(Intent.EXTRA_TEXT, content);
				}
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		shareSms.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View arg0)
			{
				// The "sms:" URI has no recipient. The same body text goes in the "sms_body"
				// extra.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				if (isEnglish())
				{
					String content = bean.eTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatEng(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.eDesc.equalsIgnoreCase("NIL"))
						content += bean.eDesc + "\n\n";
					if (!bean.eDetails.equalsIgnoreCase("NIL"))
						content += bean.eDetails;
					intent.putExtra("sms_body", content);
				}
				else
				{
					String content = bean.cTitle + "\n\n";
					if (!bean.datesForShowingInDetails.equalsIgnoreCase("NIL"))
						content += changeDateFormatChi(bean.datesForShowingInDetails) + "\n\n";
					if (!bean.strStartTime.equalsIgnoreCase("NIL") && !bean.strEndTime.equalsIgnoreCase("NIL"))
						content += bean.strStartTime + " - " + bean.strEndTime + "\n\n";
					if (!bean.cDesc.equalsIgnoreCase("NIL"))
						content += bean.cDesc + "\n\n";
					if (!bean.cDetails.equalsIgnoreCase("NIL"))
						content += bean.cDetails;
					intent.putExtra("sms_body", content);
				}
				// With no app for the sms: URI, such as on a tablet, the tap does nothing.
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		});

		menuBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				menuLayout.setVisibility(View.GONE);
				menuBack.setVisibility(View.GONE);

			}
		});

		// string concat for talkback
		final View talkbackView = findViewById(R.id.for_talkback);

		// Builds one comma-separated sentence for the screen reader: the title, the description,
		// then the header and value of each row whose text is not empty. Since "NIL" dates become
		// "", a missing date adds nothing.
		String s = "";

		s += txtTitle.getText().toString() + ",";
		s += txtDesc.getText().toString() + ",";

		if (!txtSpeaker.getText().toString().isEmpty())
			s += txtSpeaker_header.getText().toString() + ","
					+ txtSpeaker.getText().toString() + ",";
		if (!txtDate.getText().toString().isEmpty())
			s += txtDate_header.getText().toString() + ","
					+ txtDate.getText().toString() + ",";
		if (!txtTime.getText().toString().isEmpty())
			s += txtTime_header.getText().toString() + ","
					+ txtTime.getText().toString() + ",";
		if (!txtVenue.getText().toString().isEmpty())
			s += txtVenue_header.getText().toString() + ","
					+ txtVenue.getText().toString() + ",";
		if (!txtDetails.getText().toString().isEmpty())
			s += txtDetails_header.getText().toString() + ","
					+ txtDetails.getText().toString() + ",";
		if (!txtRemarks.getText().toString().isEmpty())
			s += txtRemarks_header.getText().toString() + ","
					+ txtRemarks.getText().toString() + ",";

		talkbackView.setContentDescription(s);

		// The Handler is created on the UI thread in onCreate, so the focus event runs there 500
		// ms after onCreate returns and prompts the screen reader to read the summary.
		final Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			public void run()
			{
				talkbackView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}

		}, 500);

	}

	private void setText(final TextView textView, final String text)
	{
		textView.setText(text);
	}

	/**
	 * Splits the input on "***", parses each piece as d/M/yyyy, and joins the English forms with
	 * "; ". For example, "1/2/2015***3/2/2015" gives "1 Feb 2015, Sunday; 3 Feb 2015, Tuesday". A
	 * piece that fails to parse prints its stack trace and is dropped, so "NIL" yields "".
	 */
	public String changeDateFormatEng(final String inDateStr)
	{
		final SimpleDateFormat sdfIn = new SimpleDateFormat("d/M/yyyy");

		final SimpleDateFormat sdfEng = new SimpleDateFormat("d MMM yyyy, EEEE", Locale.ENGLISH);

		String datesForShowingInDetails_eng = "";

		final String[] tempDates = inDateStr.split("\\*\\*\\*");

		for (int i = 0; i < tempDates.length; i++)
		{
			Date date = null;

			try
			{
				Log.d("tempDates", "tempDates" + tempDates[i]);
				date = sdfIn.parse(tempDates[i]);
			}
			catch (final ParseException e1)
			{
				e1.printStackTrace();
			}

			if (date != null)
			{
				if (datesForShowingInDetails_eng.isEmpty())
					datesForShowingInDetails_eng += sdfEng.format(date);
				else
					datesForShowingInDetails_eng += "; " + sdfEng.format(date);
			}
		}

		return datesForShowingInDetails_eng;
	}

	public String changeDateFormatChi(final String inDateStr)
	{
		final SimpleDateFormat sdfIn = new SimpleDateFormat("d/M/yyyy");

		// The Chinese pattern inserts the year and day resource strings between the numbers, and
		// pads the day to two digits with "dd", unlike the English "d".
		final SimpleDateFormat sdfChi = new SimpleDateFormat("yyyy" + getResources().getString(R.string.year) + "MMMMdd"
				+ getResources().getString(R.string.day) + ", EEEE", Locale.TRADITIONAL_CHINESE);

		String datesForShowingInDetails_chi = "";

		final String[] tempDates = inDateStr.split("\\*\\*\\*");

		for (int i = 0; i < tempDates.length; i++)
		{
			Date date = null;

			try
			{
				Log.d("tempDates", "tempDates" + tempDates[i]);
				date = sdfIn.parse(tempDates[i]);
			}
			catch (final ParseException e1)
			{
				e1.printStackTrace();
			}

			if (date != null)
			{
				// The separator is added only once the result is non-empty, so no leading "; "
				// appears even when earlier pieces failed to parse.
				if (datesForShowingInDetails_chi.isEmpty())
					datesForShowingInDetails_chi += sdfChi.format(date);
				else
					datesForShowingInDetails_chi += "; " + sdfChi.format(date);
			}
		}

		return datesForShowingInDetails_chi;
	}

	/**
	 * Renders a bundle for logging as "Bundle{ key => value; ... }Bundle". For example, one entry
	 * a=1 gives "Bundle{ a => 1; }Bundle", and null gives "bundle is null".
	 */
	public static String bundle2string(final Bundle bundle)
	{
		if (bundle == null)
			return "bundle is null";
		String string = "Bundle{";
		for (final String key : bundle.keySet())
			string += " " + key + " => " + bundle.get(key) + ";";
		string += " }Bundle";
		return string;
	}

}
