/*
 * Shadows GLES20 so GL setup runs with no GPU. Shader, program and texture names all come from one
 * shared counter, and status queries always return 1, so compiles and links pass. Attribute and
 * uniform lookups share the locations list, so one numbering covers both; glUniform1i calls are
 * logged for the checks. Nothing here clears the static lists.
 */
package gov.lordenor.android.hk;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's GLES20 as the renderer sees it (shaders compile, names count up), which also
 * records the locations asked for and the sampler values set.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {
	static int names;
	/** "program name" for each location asked; the location is its index plus one. */
	static final List<String> locations = new ArrayList<String>();
	/** {location, value} for each glUniform1i. */
	static final List<int[]> uniforms = new ArrayList<int[]>();

	/**
	 * Returns the location first handed out for the string, or 0 when it was never asked for,
	 * since indexOf gives -1.
	 */
	static int location(String programAndName) {
		return locations.indexOf(programAndName) + 1;
	}

	@Implementation
	protected static int glCreateShader(int type) {
		return ++names;
	}

	@Implementation
	protected static int glCreateProgram() {
		return ++names;
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		params[offset] = 1;
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
		params[offset] = 1;
	}

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++)
			textures[offset + i] = ++names;
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		// Every call appends, even for a string asked before: a repeated "3 u_Texture" gets a new
		// location, while location() still returns the first one.
		locations.add(program + " " + name);
		return locations.size();
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return glGetAttribLocation(program, name);
	}

	@Implementation
	protected static void glUniform1i(int location, int x) {
		uniforms.add(new int[] { location, x });
	}
}
