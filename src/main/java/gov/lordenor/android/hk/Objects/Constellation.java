/*
 * Represents one sky figure drawn two ways: as a textured curved patch in the OpenGL scene, and as
 * a tappable name label plus a transparent touch button laid over the Android layout. bindBuffer
 * bakes the patch geometry from ra, dec, width, height and rotate into a vertex buffer, so those
 * fields must be set first. Each frame, calculateScreenVectorForModelAndProjectionMatrix projects
 * the centre and the label point, then moves, adds or removes the two views. It also leaves the
 * centre's clip coordinates in screenVector, which renderInScene reads to decide whether to draw.
 */
package gov.lordenor.android.hk.Objects;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learnopengles.android.common.TextureHelper;
import com.evnevo.Utilities.LanguageManager;

import gov.lordenor.android.hk.MainActivity;
import gov.lordenor.android.hk.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class Constellation {
	private static final int WireframeDensity = 4;		// divisions along each side of the texture quad
	/**
	 * Every point starts at this distance along -Z before rotation, so all geometry lies on a
	 * sphere of radius 10.
	 */
	private static final float ConstellationDistance = 10.0f;
	
	private FloatBuffer vertexBuffer;
	private int bufferId;
	private static final int BYTES_PER_FLOAT = 4;
	private static final int POSITION_DATA_SIZE = 3;
	private static final int NORMAL_DATA_SIZE = 3;
	private static final int COLOR_DATA_SIZE = 4;
	private static final int TEXTURE_DATA_SIZE = 2;
	public int index;
	/**
	 * ra is multiplied by 15 wherever it becomes an angle, so one unit of ra turns 15 degrees
	 * about Y; dec is used directly in degrees about X.
	 */
	public float ra;
	public float dec;
	/**
	 * Sky position of the name label, scaled like ra and dec and projected separately from the
	 * centre.
	 */
	public float nameRa=-1;
	public float nameDec=-1;
	public float rotate = 0;
	public float width;
	public float height;
	public TextView nameLabel;
	public TextView nameButton;
	public String nameEn;
	public String nameZhTW;
	public String descriptionEn;
	public String descriptionZhTW;
	public String textureName;
	public String audioFilenameEn = "";
	public String audioFilenameZhTW = "";
	/**
	 * Turns the label red and selects the _r texture, but the texture is only chosen when loaded,
	 * so deleteTexture is needed for a change to reach the patch.
	 */
	public boolean nightVisionMode;
	public boolean bold = false;
	public boolean big = false;
	/**
	 * When true, renderInScene draws the patch even if the centre fails its visibility test.
	 */
	public boolean mustShow = false;
	
	/**
	 * -1 means no GL texture is loaded; renderInScene loads one when it sees this value.
	 */
	private int mTextureDataHandle = -1;
	/**
	 * Clip coordinates (x, y, z, w) of the centre and label point; until the first projection both
	 * are zeros, so x/w is 0/0 = NaN, the tests fail and only mustShow patches draw.
	 */
	private float [] screenVector = new float [4];
	private float [] cScreenVector = new float [4];
	public MainActivity currentContext;
	public Constellation(MainActivity context) {
		currentContext = context;
		nameLabel = new TextView(context);
		nameLabel.setTextColor(Color.rgb(255, 255, 255));
		nameButton = new TextView(context);
		// Fixed 100 by 100 pixel touch target; placement subtracts half of these sizes to centre
		// it on the projected point.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(100,100);
		nameButton.setBackgroundColor(Color.TRANSPARENT);
		nameButton.setLayoutParams(p);
	}
	/**
	 * Both views open the same dialog: English text when the locale is English and both English
	 * strings are non-empty, otherwise Chinese text if both Chinese strings are non-empty, else
	 * nothing. The strings must be non-null when a tap arrives.
	 */
	public void addButtonListener() {
		nameButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Locale currentLocale = currentContext.lMgr.getLocale();
				if (currentLocale.equals(LanguageManager.ENG)&&nameEn.length()>0&&descriptionEn.length()>0)
					currentContext.showStarDialog(nameEn, descriptionEn, audioFilenameEn);
				else if (nameZhTW.length()>0&&descriptionZhTW.length()>0)
					currentContext.showStarDialog(nameZhTW, descriptionZhTW, audioFilenameZhTW);
			}
		});
		nameLabel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Locale currentLocale = currentContext.lMgr.getLocale();
				if (currentLocale.equals(LanguageManager.ENG)&&nameEn.length()>0&&descriptionEn.length()>0)
					currentContext.showStarDialog(nameEn, descriptionEn, audioFilenameEn);
				else if (nameZhTW.length()>0&&descriptionZhTW.length()>0)
					currentContext.showStarDialog(nameZhTW, descriptionZhTW, audioFilenameZhTW);
			}
		});
	}
	/**
	 * Builds 4 triangle strips, one per row, each pairing a vertex in row j with the one in row
	 * j+1 for 5 columns: 4 × 5 × 2 = 40 vertices. Needs a current GL context, and must be rerun
	 * after ra, dec, width, height or rotate change.
	 */
	public void bindBuffer() {
		// each row is a triangle strip of (WireframeDensity + 1) vertex pairs
		float [] aryVertices = new float [(WireframeDensity + 1) * WireframeDensity * 2 * POSITION_DATA_SIZE];
		float [] aryNormals = new float [(WireframeDensity + 1) * WireframeDensity * 2 * POSITION_DATA_SIZE];
		float [] aryColors = new float [(WireframeDensity + 1) * WireframeDensity * 2 * COLOR_DATA_SIZE];
		float [] aryTextureCoordinate = new float [(WireframeDensity + 1) * WireframeDensity * 2 * TEXTURE_DATA_SIZE];
		// Example: width 2 and height 20 give steps of 2*15/4 = 7.5 and 5 degrees, so the patch
		// spans 30 by 20 degrees; texture coordinates step 0.25.
		float raDistance = width * 15 / WireframeDensity;
		float decDistance = height / WireframeDensity;
		float raRatio = 1.0f / WireframeDensity;
		float decRatio = 1.0f / WireframeDensity;
		for(int j = 0; j < WireframeDensity; j++) {
			for (int i = 0; i <= WireframeDensity; i++) {
				
				float[] vector = new float[4];
		        vector[0]=0;
		        vector[1]=0;
		        vector[2]=0;
		        vector[3]=1;
		        
		        vector[2]=-ConstellationDistance;
		        float[] starPreVector = new float[4];
		        float[] starPreMatrix = new float[16];
		        Matrix.setIdentityM(starPreMatrix, 0);
		        // rotateM post-multiplies, so the point turns first about X by the row offset,
		        // then about Y by the column offset, then about Z by -rotate. The 2 is half of
		        // WireframeDensity, so i and j from 0 to 4 give offsets from +2 to -2 steps,
		        // centring the grid; i = 0 with a 7.5-degree step gives 15 degrees.
		        Matrix.rotateM(starPreMatrix, 0, -rotate, 0, 0, 1.0f);
		        Matrix.rotateM(starPreMatrix, 0, (2-i) * raDistance, 0, 1.0f, 0);
		        
		        Matrix.rotateM(starPreMatrix, 0, (2-j) * decDistance, 1.0f,0, 0);
		        
		        Matrix.multiplyMV(starPreVector, 0, starPreMatrix, 0, vector, 0);
		        
		        
		        // Moves the centred patch to ra*15 about Y, then dec about X, the same rotation
		        // that projects the centre.
		        float[] starViewMatrix = new float[16];
		        Matrix.setIdentityM(starViewMatrix, 0);
		        Matrix.rotateM(starViewMatrix, 0, ra*15, 0, 1, 0);
		        Matrix.rotateM(starViewMatrix, 0, dec, 1, 0, 0);
		        Matrix.multiplyMV(vector, 0, starViewMatrix, 0, starPreVector, 0);
		        
		        // Row j starts at vertex j*10 and pair i at j*10 + i*2; the row-j vertex comes
		        // first.
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE] = vector[0];
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + 1] = vector[1];
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + 2] = vector[2];
		        // Normals point back to the origin; rotations keep the length at 10, so this
		        // magnitude also serves the second vertex.
		        double normalVectorSize = Math.sqrt(vector[0]*vector[0]+vector[1]*vector[1]+vector[2]*vector[2]);
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE] = -vector[0] / (float) normalVectorSize;
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + 1] = -vector[1] / (float) normalVectorSize;
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + 2] = -vector[2] / (float) normalVectorSize;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + 1] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + 2] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + 3] = 1.0f;
		        
		        aryTextureCoordinate[j * (WireframeDensity + 1) * 2 * TEXTURE_DATA_SIZE + i * 2 * TEXTURE_DATA_SIZE] = i * raRatio;
		        aryTextureCoordinate[j * (WireframeDensity + 1) * 2 * TEXTURE_DATA_SIZE + i * 2 * TEXTURE_DATA_SIZE + 1] = j * decRatio;
		        
		        vector[0]=0;
		        vector[1]=0;
		        vector[2]=0;
		        vector[3]=1;
		        
		        vector[2]=-ConstellationDistance;
		        starPreVector = new float[4];
		        starPreMatrix = new float[16];
		        Matrix.setIdentityM(starPreMatrix, 0);
		        Matrix.rotateM(starPreMatrix, 0, -rotate, 0, 0, 1.0f);
		        Matrix.rotateM(starPreMatrix, 0, (2-i) * raDistance, 0, 1.0f, 0);
		        // Lower vertex of the pair: same column, one row further, with texture v of
		        // (j+1)/4.
		        Matrix.rotateM(starPreMatrix, 0, (2-j-1) * decDistance, 1.0f,0, 0);
		        Matrix.multiplyMV(starPreVector, 0, starPreMatrix, 0, vector, 0);
		        
		        Matrix.setIdentityM(starViewMatrix, 0);
		        Matrix.rotateM(starViewMatrix, 0, ra*15, 0, 1, 0);
		        Matrix.rotateM(starViewMatrix, 0, dec, 1, 0, 0);
		        Matrix.multiplyMV(vector, 0, starViewMatrix, 0, starPreVector, 0);
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE] = vector[0];
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE + 1] = vector[1];
		        aryVertices[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE + 2] = vector[2];
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE] = -vector[0] / (float) normalVectorSize;
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE + 1] = -vector[1] / (float) normalVectorSize;
		        aryNormals[j * (WireframeDensity + 1) * 2 * POSITION_DATA_SIZE + i * 2 * POSITION_DATA_SIZE + POSITION_DATA_SIZE + 2] = -vector[2] / (float) normalVectorSize;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + COLOR_DATA_SIZE] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + COLOR_DATA_SIZE + 1] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + COLOR_DATA_SIZE + 2] = 1.0f;
		        aryColors[j * (WireframeDensity + 1) * 2 * COLOR_DATA_SIZE + i * 2 * COLOR_DATA_SIZE + COLOR_DATA_SIZE + 3] = 1.0f;

		        aryTextureCoordinate[j * (WireframeDensity + 1) * 2 * TEXTURE_DATA_SIZE + i * 2 * TEXTURE_DATA_SIZE + TEXTURE_DATA_SIZE] = i * raRatio;
		        aryTextureCoordinate[j * (WireframeDensity + 1) * 2 * TEXTURE_DATA_SIZE + i * 2 * TEXTURE_DATA_SIZE + TEXTURE_DATA_SIZE + 1] = (j+1.0f) * decRatio;
			}
		}
		float[] aryCombined;
		int numOfVertices;
		// Interleaves 12 floats per vertex as position, colour, normal, texture, not the
		// constants' declaration order; renderInScene's offsets depend on this. 40 vertices give
		// 480 floats.
		aryCombined = new float[(POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE + TEXTURE_DATA_SIZE) * aryVertices.length / POSITION_DATA_SIZE];
		numOfVertices = aryVertices.length / POSITION_DATA_SIZE;
		for (int v = 0; v < numOfVertices;v++) {
			for (int f = 0; f < POSITION_DATA_SIZE;f++) {
				aryCombined[v * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE+TEXTURE_DATA_SIZE) + f] = aryVertices[v * POSITION_DATA_SIZE + f];
			}	
			for (int f = 0; f < COLOR_DATA_SIZE;f++) {
				aryCombined[v * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE+TEXTURE_DATA_SIZE) + POSITION_DATA_SIZE + f] = aryColors[v * COLOR_DATA_SIZE + f];
			}	
			for (int f = 0; f < NORMAL_DATA_SIZE;f++) {
				aryCombined[v * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE+TEXTURE_DATA_SIZE) + POSITION_DATA_SIZE + COLOR_DATA_SIZE+ f] = aryNormals[v * NORMAL_DATA_SIZE + f];
			}	
			for (int f = 0; f < TEXTURE_DATA_SIZE; f++) {
				aryCombined[v * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE + TEXTURE_DATA_SIZE) + POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE + f] = aryTextureCoordinate[v * TEXTURE_DATA_SIZE + f];
			}
		}

		// GL reads this memory directly, so it must be direct and in native order; position(0)
		// rewinds it after put so glBufferData reads from the start.
		ByteBuffer bb = ByteBuffer.allocateDirect(aryCombined.length * BYTES_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(aryCombined);
		vertexBuffer.position(0);
		
		int[] buffers = new int[1];
        glGenBuffers(1, buffers, 0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
		glBufferData(GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GL_STATIC_DRAW);
		glBindBuffer(GL_ARRAY_BUFFER, 0);
		
		bufferId = buffers[0];
	}
	/**
	 * Resets the handle so the next visible renderInScene reloads the variant matching
	 * nightVisionMode; needs a current GL context.
	 */
	public void deleteTexture() {
		if(mTextureDataHandle != -1) {
			int [] tempHandle = {mTextureDataHandle};
			glDeleteTextures(1, tempHandle, 0);
			mTextureDataHandle = -1;
		}
	}
	/**
	 * A name containing 2 or 3 gets an empty label and its content descriptions are left
	 * unchanged. Otherwise a resource string is appended to the description exactly when a
	 * description exists, the same cases in which a tap opens the dialog.
	 */
	public void updateLanguage() {
		Locale currentLocale = currentContext.lMgr.getLocale();
		if (currentLocale.equals(LanguageManager.ENG)) {
			if (nameEn.indexOf("2")>=0||nameEn.indexOf("3")>=0) {
				nameLabel.setText("");
			} else {
				nameLabel.setText(nameEn);
				if (nameEn.length()>0&&descriptionEn.length()>0) {
					nameButton.setContentDescription(nameEn+currentContext.getString(R.string.content_description_button));
					nameLabel.setContentDescription(nameEn+currentContext.getString(R.string.content_description_button));
				} else {
					nameButton.setContentDescription(nameEn);
					nameLabel.setContentDescription(nameEn);
				}
			}
		}
		else {
			if (nameZhTW.indexOf("2")>=0||nameZhTW.indexOf("3")>=0) {
				nameLabel.setText("");
			} else {
				nameLabel.setText(nameZhTW);
				if (nameZhTW.length()>0&&descriptionZhTW.length()>0) {
					nameButton.setContentDescription(nameZhTW+currentContext.getString(R.string.content_description_button));
					nameLabel.setContentDescription(nameZhTW+currentContext.getString(R.string.content_description_button));
				} else {
					nameButton.setContentDescription(nameZhTW);
					nameLabel.setContentDescription(nameZhTW);
				}
			}
		}
	}
	/**
	 * Changes views, so it must run on the thread that owns them; mMVPMatrix maps world positions
	 * to clip space.
	 */
	public void calculateScreenVectorForModelAndProjectionMatrix(float[] mMVPMatrix, DisplayMetrics dm, DisplayMetrics rdm, float tuneHeight) {
		float [] vector = new float [4];
		float [] starPreVector = new float [4];
		float [] starPreMatrix = new float [16];
		vector[0] = 0;
		vector[1] = 0;
		vector[2] = 0;
		vector[3] = 1;
		vector[2]=-ConstellationDistance;
		Matrix.setIdentityM(starPreMatrix, 0);
		Matrix.rotateM(starPreMatrix, 0, ra*15, 0, 1, 0);
        Matrix.rotateM(starPreMatrix, 0, dec, 1, 0, 0);
		Matrix.multiplyMV(starPreVector, 0, starPreMatrix, 0, vector, 0);
		Matrix.multiplyMV(screenVector, 0, mMVPMatrix, 0, starPreVector, 0);
		
		vector[0] = 0;
		vector[1] = 0;
		vector[2] = 0;
		vector[3] = 1;
		vector[2]=-ConstellationDistance;
		starPreMatrix = new float [16];
		Matrix.setIdentityM(starPreMatrix, 0);
		Matrix.rotateM(starPreMatrix, 0, nameRa*15, 0, 1, 0);
        Matrix.rotateM(starPreMatrix, 0, nameDec, 1, 0, 0);
		Matrix.multiplyMV(starPreVector, 0, starPreMatrix, 0, vector, 0);
		Matrix.multiplyMV(cScreenVector, 0, mMVPMatrix, 0, starPreVector, 0);
		
		// Visible when x/w and y/w lie within ±1.4, beyond the ±1 screen edge, and z is positive.
		if (Math.abs(screenVector[0] / screenVector[3]) < 1.4 && Math.abs(screenVector[1] / screenVector[3]) < 1.4 && screenVector[2] > 0) {
			// Example: x/w = 0 on a 1080-pixel-wide display gives 540 - 50 = 490. The y value is
			// scaled by rdm and shifted by dm.heightPixels - rdm.heightPixels and tuneHeight; y/w
			// = 0, both heights 1920 and tuneHeight 0 give 960 - 50 = 910.
			nameButton.setX((1.0f+screenVector[0] /screenVector[3])*dm.widthPixels/2-nameButton.getLayoutParams().width/2);
	        nameButton.setY((1.0f-screenVector[1]/screenVector[3])*rdm.heightPixels/2-nameButton.getLayoutParams().height/2-rdm.heightPixels+dm.heightPixels-tuneHeight);
			// addView throws for a view that already has a parent, so it is added only while
			// detached.
			if (nameButton.getParent() == null) {
				currentContext.mainLayout.addView(nameButton,2);
			}
		}
		else if (nameButton.getParent() != null)
			currentContext.mainLayout.removeView(nameButton);

		if (nightVisionMode)
			nameLabel.setTextColor(Color.RED);
		else
			nameLabel.setTextColor(Color.WHITE);
		if (Math.abs(cScreenVector[0] / cScreenVector[3]) < 1.4 && Math.abs(cScreenVector[1] / cScreenVector[3]) < 1.4 && cScreenVector[2] > 0) {
			nameLabel.setId(index);
			if (bold)
				nameLabel.setTypeface(null, Typeface.BOLD);
			else
				nameLabel.setTypeface(null, Typeface.NORMAL);
			if (big)
				nameLabel.setTextSize(20);
			// Refreshed on every visible frame, so a locale change appears without extra calls.
			updateLanguage();
			nameLabel.setX((1.0f+cScreenVector[0] /cScreenVector[3])*dm.widthPixels/2-nameLabel.getWidth()/2);
	        nameLabel.setY((1.0f-cScreenVector[1]/cScreenVector[3])*rdm.heightPixels/2-nameLabel.getHeight()/2-rdm.heightPixels+dm.heightPixels-tuneHeight);
			if (nameLabel.getParent() == null) {
				currentContext.mainLayout.addView(nameLabel,2);
			}
		}
		else if (nameLabel.getParent() != null)
			currentContext.mainLayout.removeView(nameLabel);
	}
	/**
	 * Uses a looser ±1.6 test than the overlay views, reading screenVector from the latest
	 * projection; the caller's shader program must be in use.
	 */
	public void renderInScene(GL10 gl, Context context, int mPositionHandle, int mColorHandle, int mNormalHandle, int mTextureUniformHandle, int mTextureCoordinateHandle) {
		//Activate texture
		if (mustShow || (Math.abs(screenVector[0] / screenVector[3]) < 1.6 && Math.abs(screenVector[1] / screenVector[3]) < 1.6 && screenVector[2] > 0)) {
			// A failed load is logged and leaves -1, so it is retried on later frames;
			// getIdentifier returns 0 for an unknown name, and an empty textureName means nothing
			// is drawn.
			if ( mTextureDataHandle == -1 && textureName.length() > 0) {
				int resourceId;
				if (!nightVisionMode)
					resourceId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + textureName, null, null);
				else
					resourceId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + textureName + "_r", null, null);
				if (resourceId!=0) {
					try {
						mTextureDataHandle = TextureHelper.loadTexture(context, resourceId);
					} catch (Exception e) {
						Log.d("algebra", textureName + " not found");
					}	
				}
			}
			if (mTextureDataHandle != -1) {
				glActiveTexture(GL_TEXTURE0);
				glBindTexture(GL_TEXTURE_2D, mTextureDataHandle);
				glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR); 
				glUniform1i(mTextureUniformHandle, 0);
				
				glBindBuffer(GL_ARRAY_BUFFER, bufferId);
				// Stride is 48 bytes; colour starts at byte 12, normal at 28, texture coordinates
				// at 40.
				int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + COLOR_DATA_SIZE + TEXTURE_DATA_SIZE) * BYTES_PER_FLOAT;
				glEnableVertexAttribArray(mPositionHandle);
				glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GL_FLOAT, false, 
						stride, 0);
				glEnableVertexAttribArray(mColorHandle);
				glVertexAttribPointer(mColorHandle, COLOR_DATA_SIZE, GL_FLOAT, false, 
						stride, POSITION_DATA_SIZE * BYTES_PER_FLOAT);
				glEnableVertexAttribArray(mNormalHandle);
				glVertexAttribPointer(mNormalHandle, NORMAL_DATA_SIZE, GL_FLOAT, false, 
						stride, (POSITION_DATA_SIZE + COLOR_DATA_SIZE) * BYTES_PER_FLOAT);
				glEnableVertexAttribArray(mTextureCoordinateHandle);
				glVertexAttribPointer(mTextureCoordinateHandle, TEXTURE_DATA_SIZE, GL_FLOAT, false, 
						stride, (POSITION_DATA_SIZE + COLOR_DATA_SIZE + NORMAL_DATA_SIZE) * BYTES_PER_FLOAT);
				// Each strip of 10 vertices is drawn separately, so consecutive rows are not
				// joined by extra triangles.
				for(int j = 0; j < WireframeDensity; j++) {
					glDrawArrays(GL_TRIANGLE_STRIP, j * (WireframeDensity + 1) * 2, (WireframeDensity + 1) * 2);
				}
				glBindBuffer(GL_ARRAY_BUFFER, 0);
			}
		}
	}
}
