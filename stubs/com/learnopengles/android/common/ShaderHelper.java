/*
 * Stand-in for com.learnopengles.android.common, which no registry serves: compiles shaders and
 * links programs, failing loudly when GL reports an error.
 */
package com.learnopengles.android.common;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {
	private static final String TAG = "ShaderHelper";

	public static int compileShader(int shaderType, String shaderSource) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0) {
			GLES20.glShaderSource(shader, shaderSource);
			GLES20.glCompileShader(shader);
			int[] status = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] == 0) {
				Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		if (shader == 0)
			throw new RuntimeException("Error creating shader.");
		return shader;
	}

	/**
	 * Links the two shaders, binding the attributes to locations 0, 1, 2... in the given order.
	 */
	public static int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShaderHandle);
			GLES20.glAttachShader(program, fragmentShaderHandle);
			if (attributes != null) {
				for (int i = 0; i < attributes.length; i++)
					GLES20.glBindAttribLocation(program, i, attributes[i]);
			}
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] == 0) {
				Log.e(TAG, "Error linking program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		if (program == 0)
			throw new RuntimeException("Error creating program.");
		return program;
	}
}
