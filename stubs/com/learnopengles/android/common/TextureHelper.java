/*
 * Stand-in for com.learnopengles.android.common, which no registry serves: decodes a drawable and
 * loads it into a new GL texture.
 */
package com.learnopengles.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureHelper {

	public static int loadTexture(Context context, int resourceId) {
		int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);
		if (handle[0] == 0)
			throw new RuntimeException("Error generating texture name.");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		if (bitmap == null)
			throw new RuntimeException("Error decoding texture " + resourceId);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return handle[0];
	}
}
