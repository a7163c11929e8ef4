/*
 * Represents one catalogue star, both as a textured square drawn with OpenGL and as a floating
 * name label. bindBuffer picks a sprite cell from colorIndex and magLevel, builds four interleaved
 * vertices and uploads them to a GL buffer, which renderInScene then draws as a triangle strip.
 * For labels, ra/dec turns a point ten units out into a sky position, the caller's MVP matrix
 * projects it, and the result moves a TextView in the activity's main layout, adds it there or
 * removes it. The vertex array is scratch space shared by these paths, so the label path rebuilds
 * it before projecting.
 */
package gov.lordenor.android.hk.Objects;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.EldeTec.Widget.ImageView;
import com.evnevo.Utilities.LanguageManager;

import gov.lordenor.android.hk.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Star
{
	/**
	 * Each vertex holds 3 position, 3 normal and 2 texture floats, which is 8 floats or 32 bytes;
	 * renderInScene reads the normal at byte 12 and the texture at byte 24.
	 */
	private final static int BYTES_PER_FLOAT = 4;
	private final static int POSITION_DATA_SIZE = 3;
	private final static int NORMAL_DATA_SIZE = 3;
	private final static int TEXTURE_DATA_SIZE = 2;
	private final static float StarDistance = 10;
	/**
	 * Pixel size of the sprite sheet: texture coordinates are pixel offsets divided by these, and
	 * each star cell is 20 by 20 pixels.
	 */
	private final static float StarTextureWidth = 1024;
	private final static float StarTextureHeight = 64;
	
	private int bufferId;
	private FloatBuffer vertexBuffer;
	/**
	 * Values below 1.5 get the second sprite row, a fixed quad size and a label; ra is in hours
	 * (times 15 gives degrees for rotateM) and dec is in degrees.
	 */
	public float magLevel;
	public float colorIndex;
	public float ra;
	public float dec;
	private ImageView starView = null;
	public TextView nameLabel = null;
	
	/**
	 * Homogeneous point written by calculateVertex, calculateLabelVertex and bindBuffer;
	 * bindBuffer overwrites x and y with corner offsets.
	 */
	private float[] vertex = {0.0f, 0.0f, 0.0f, 0.0f};
	private float[] screenVector = {0.0f, 0.0f, 0.0f, 0.0f};
	private MainActivity currentContext;
	
	/**
	 * GL texture name of the sprite sheet; -1 makes renderInScene draw nothing.
	 */
	public int mTextureDataHandle = -1;
	public String nameEn = "";
	public String nameZhTW = "";
	public boolean show = true;
	public boolean isNightMode = false;
	
	public Star(MainActivity context)
	{
		currentContext = context;
	}
	
	/**
	 * Clears show and returns false when any planet lies within 2 degrees, using the squared
	 * separation in degrees; each map needs Float values under "ra" and "dec". Example: a 0.1 h RA
	 * gap is 1.5 degrees, squared 2.25, plus a 1 degree DEC gap squared gives 3.25, below 4, so
	 * the star is hidden.
	 */
	public boolean shouldDisplayWithPlanetRaDecList(ArrayList<HashMap<String, Object>> planetsInfo)
	{
		for (int i = 0; i < planetsInfo.size(); i++) {
			// RA is in hours, so scale by 15 to degrees before comparing with DEC
			float flatRa = ((Float) planetsInfo.get(i).get("ra") - ra) * ((Float) planetsInfo.get(i).get("ra") - ra) * 15 * 15;
			float distance = flatRa + ((Float) planetsInfo.get(i).get("dec") - dec) * ((Float) planetsInfo.get(i).get("dec") - dec);
			if (distance < 4.0) {
				show = false;
				return false;
			}
		}
		
		show = true;
		return true;
	}
	
	/**
	 * Shows the text before the first ';' of the localized name; an empty name gives an empty
	 * label.
	 */
	public void updateLanguage()
	{
		if (nameLabel != null) {
			
			if (currentContext.lMgr.getLocale().equals(LanguageManager.ENG)) {
				nameLabel.setText(nameEn.split(";")[0]);
			} else {
				nameLabel.setText(nameZhTW.split(";")[0]);
			}			
		}
	}
	
	/**
	 * Starts at (0, 0, -10) and applies I·Ry(ra·15)·Rx(dec), so dec tilts the point about x first
	 * and RA then swings it about y; ra 6 h is 90 degrees.
	 */
	public void calculateVertex()
	{
		vertex[0] = 0.0f;
		vertex[1] = 0.0f;
		vertex[2] = -StarDistance;
		vertex[3] = 1;
				
		final float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		Matrix.rotateM(projectMatrix, 0, ra * 15, 0, 1, 0);
		Matrix.rotateM(projectMatrix, 0, dec, 1, 0, 0);

		Matrix.multiplyMV(vertex, 0, projectMatrix, 0, vertex, 0);
	}
	
	public void bindBuffer()
	{
		final float[] aryData = new float[4 * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE)];
		
		// Sprite column in 0.05 steps of colour index, 20 pixels per step: colorIndex 0.6 gives 20
		// steps, x = 400, so u runs from 400/1024 to 420/1024.
		float texturePositionX = Math.round((colorIndex + 0.4f) / 0.05) * 20.0f;
		float texturePositionY = 0;
		if (magLevel < 1.5) {
			texturePositionY = 20;
		}		
		
		// The quad's half-width shrinks as magnitude rises: magLevel 3 gives 0.25 and 5 gives
		// about 0.083, while bright stars are fixed at 0.25.
		float scale = (6 - magLevel) / 12;
		if (magLevel < 1.5) {
			scale = 0.25f;
		}
		
		for (int i = 0; i < 4; i++) {
			// Position
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 2] = -StarDistance;
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 5] = aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 2] / -StarDistance; 
			
			// Corners go (-,-), (+,-), (-,+), (+,+), so a four-vertex triangle strip covers the
			// square, and each corner takes the matching corner of the 20-pixel cell.
			switch (i) {
				case 0:
				{
					vertex[0] = -scale;
					vertex[1] = -scale;
					
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 6] = texturePositionX / StarTextureWidth;
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 7] = texturePositionY / StarTextureHeight;
					break;
				}
		
				case 1:
				{
					vertex[0] = scale;
					vertex[1] = -scale;
					
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 6] = (texturePositionX + 20) / StarTextureWidth;
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 7] = texturePositionY / StarTextureHeight;
					break;
				}
		
				case 2:
				{
					vertex[0] = -scale;
					vertex[1] = scale;

					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 6] = texturePositionX / StarTextureWidth;
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 7] = (texturePositionY + 20) / StarTextureHeight;
					break;
				}
		
				case 3:
				{
					vertex[0] = scale;
					vertex[1] = scale;

					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 6] = (texturePositionX + 20) / StarTextureWidth;
					aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 7] = (texturePositionY + 20) / StarTextureHeight;
					break;
				} 
			}
			
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE)] = vertex[0];
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 1] = vertex[1];
						
			// Normal
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 3] = aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE)] / -StarDistance; 
			aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 4] = aryData[i * (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) + 1] / -StarDistance; 
		}
		
		// glBufferData reads a direct buffer in native byte order; vertexBuffer is not read again
		// in this class after the upload.
		ByteBuffer bb = ByteBuffer.allocateDirect(aryData.length * BYTES_PER_FLOAT);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(aryData);
		vertexBuffer.position(0);
		
		int[] buffers = new int[1];
		GLES20.glGenBuffers(1, buffers, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		bufferId = buffers[0];
	}
	
	/**
	 * Requires bindBuffer to have run first, so that bufferId names the uploaded quad. The sampler
	 * reads texture unit 0, and the array buffer is unbound at the end so that later attribute
	 * pointers are not taken as offsets into it.
	 */
	public void renderInScene(GL10 gl, Context context, int mPositionHandle, int mColorHandle, int mNormalHandle, int mTextureUniformHandle, int mTextureCoordinateHandle)
	{
		if (mTextureDataHandle == -1)
            return;
		
		// Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandle);
        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Point the shader's sampler at texture unit 0, where the texture is bound.
        GLES20.glUniform1i(mTextureUniformHandle, 0);
		
		int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) * BYTES_PER_FLOAT;

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
		
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, stride, 0);
		
		GLES20.glEnableVertexAttribArray(mNormalHandle);
		GLES20.glVertexAttribPointer(mNormalHandle, NORMAL_DATA_SIZE, GLES20.GL_FLOAT, false, stride, 12);
		
		GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		GLES20.glVertexAttribPointer(mTextureCoordinateHandle, TEXTURE_DATA_SIZE, GLES20.GL_FLOAT, false, stride, 24);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
	}
	
	/**
	 * Puts vertex back at the star's sky position after bindBuffer has overwritten it.
	 */
	public void calculateLabelVertex()
	{
		vertex[0] = 0.0f;
		vertex[1] = 0.0f;
		vertex[2] = -StarDistance;
		vertex[3] = 1;
				
		final float[] projectMatrix = new float[16];
		Matrix.setIdentityM(projectMatrix, 0);
		Matrix.rotateM(projectMatrix, 0, ra * 15, 0, 1, 0);
		Matrix.rotateM(projectMatrix, 0, dec, 1, 0, 0);

		Matrix.multiplyMV(vertex, 0, projectMatrix, 0, vertex, 0);		
	}
	
	public void calculateScreenVectorforModelAndProjectMatrix(float[] mMVPMatrix)
	{
		Matrix.multiplyMV(screenVector, 0, mMVPMatrix, 0, vertex, 0);
	}
	
	/**
	 * Only stars brighter than 1.5 get a label, created on the first call. A named label gets its
	 * colour and text refreshed, and then its projected point decides its place: on screen it is
	 * positioned and attached to mainLayout, otherwise it is detached.
	 */
	public void renderLabelForModelAndProjectMatrix(float[] mMVPMatrix, DisplayMetrics dm, DisplayMetrics rdm, float tuneHeight)
	{
        if  (magLevel >= 1.5) {
        	return;        	
        }
        
        if (nameLabel == null) {
        	nameLabel = new TextView(currentContext);
        	nameLabel.setBackgroundColor(Color.TRANSPARENT);
        }
        
		if (magLevel < 1.5 && nameLabel != null && (nameEn.length() > 0 || nameZhTW.length() > 0)) {
			if (nameLabel == null) {
				nameLabel = new TextView(currentContext);
			}
			if (isNightMode) {
				nameLabel.setTextColor(Color.RED);
			} else {
				nameLabel.setTextColor(Color.WHITE);
			}
			updateLanguage();
			
			calculateLabelVertex();
		}
		
		if (nameLabel == null) {
			return;
		}
		
		calculateScreenVectorforModelAndProjectMatrix(mMVPMatrix);
		
		// On screen means both normalized coordinates lie inside (-1, 1) and clip z is positive; x
		// maps to pixels as (ndcX + 1) * width / 2 + 1, so ndcX 0 on a 1080-pixel width lands at
		// 541.
		if (Math.abs(screenVector[0] / screenVector[3]) < 1.0f && Math.abs(screenVector[1] / screenVector[3]) < 1.0f && screenVector[2] > 0) {
			nameLabel.setX((screenVector[0] / screenVector[3] + 1) * dm.widthPixels / 2 + 1);
			if (nameEn.equals("alpha2 Cen")) {
				nameLabel.setY((1 - screenVector[1] / screenVector[3]) * dm.heightPixels / 2 - nameLabel.getWidth() / 2);					
			} else {
				// The row comes from ndcY over rdm's height and is centred on the label, then
				// shifted by the difference of the two display heights and by tuneHeight.
				nameLabel.setY((1 - screenVector[1] / screenVector[3]) * rdm.heightPixels / 2 - nameLabel.getHeight() / 2 - rdm.heightPixels + dm.heightPixels - tuneHeight);
			}
			
			// Checking the parent avoids calling addView on a view that is already attached, which
			// Android rejects with an exception.
			if (nameLabel.getParent() == null) {
				currentContext.mainLayout.addView(nameLabel);
			}
		} else {
			if (nameLabel.getParent() != null) {
				currentContext.mainLayout.removeView(nameLabel);
			}
		}		
	}
	
	public void hidden()
	{
		nameLabel.setVisibility(View.INVISIBLE);
	}
	
	public void setNightMode(boolean isNightMode)
	{
		this.isNightMode = isNightMode;
		if (isNightMode) {
			nameLabel.setTextColor(Color.RED);
		} else {
			nameLabel.setTextColor(Color.WHITE);
		}
		
		// Same sprite column as in bindBuffer; in night mode, indices below 25 mirror to 50 minus
		// the index, so 10 becomes 40.
		int currentIndex = Math.round((colorIndex + 0.4f) / 0.05f);
			
		if (isNightMode && currentIndex < 25) {
			currentIndex = 50 - currentIndex;
		}
	}
}
