/*
 * Draws a star-sky view with OpenGL ES 2.0 inside a GLSurfaceView and keeps Android text labels
 * lined up with the projected sky. onSurfaceCreated builds two shader programs and looks up their
 * handles, and onSurfaceChanged builds the projection; drawing depends on both. When
 * loadModelStatus is 1, the next onDrawFrame calls loadObjects to build stars, planets, grids,
 * constellation lines and constellations from starOperator's catalogs, then sets the status to 2.
 * From then on, each frame builds view and model matrices from heading, pitch, screen rotation,
 * latitude and starOperator's LocalCurrentTheta. It draws textured objects with one program and
 * lines with the other, and posts a task that moves the labels. The public flags are read on every
 * frame, so a change shows on the next one.
 */
package gov.lordenor.android.hk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learnopengles.android.common.RawResourceReader;
import com.learnopengles.android.common.ShaderHelper;
import com.learnopengles.android.common.TextureHelper;

import gov.lordenor.android.hk.Common.StarOperator;
import gov.lordenor.android.hk.Objects.Conline;
import gov.lordenor.android.hk.Objects.Constellation;
import gov.lordenor.android.hk.Objects.Grid;
import gov.lordenor.android.hk.Objects.Planet;
import gov.lordenor.android.hk.Objects.Star;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Uniform and attribute locations for the textured program built from the per-pixel shaders
	 * (the names ending in T) and for the point program; all are looked up once in
	 * onSurfaceCreated and passed to every renderInScene call.
	 */
	private int mMVMatrixTHandle;
	private int mMVPMatrixHandle;
	private int mMVPMatrixTHandle;
	private int mPositionHandle;
	private int mPositionTHandle;
	private int mColorHandle;
	private int mColorTHandle;
	private int mTextureUniformHandle;
	private int mTextureCoordinateHandle;
	/**
	 * Program linked from the point shaders; it draws grids and constellation lines, which carry
	 * only position and color.
	 */
	private int mProgramHandle;
	private int mProgramTHandle;
	private int mNormalTHandle;
	private Context CurrentContext;

	/**
	 * Source of heading, pitch, rotation matrix, location, LocalCurrentTheta and the JSON
	 * catalogs. It must be assigned before the first onDrawFrame, because with viewMode 0 that
	 * method reads it even before any model is loaded.
	 */
	public StarOperator starOperator;
	private MainActivity ParentActivity;

	/**
	 * Modes 0 and 2 copy heading and pitch from starOperator on each frame, and mode 2 also clears
	 * to transparent black; any other mode keeps whatever currentHeading and currentAngle the
	 * caller set.
	 */
	public int viewMode = 0;
	/**
	 * Stars whose magLevel is at or below this value are drawn, so raising it from 4 to 5 adds
	 * fainter stars to the scene.
	 */
	public float currentMagLevel = 4f;
	public float currentWidth;
	public float currentHeight;
	public float currentHeading = 0f;
	public float currentAngle = 0f;
	public float destinationHeading = 0f;
	public float destinationAngle = 0f;
	/**
	 * Zoom divisor: onSurfaceChanged divides the frustum bounds by it, and each star sprite is
	 * scaled by its inverse in x and y.
	 */
	public float lastScaleFactor = 1f;
	public boolean showConlines = true;
	public boolean showEqGrids = true;
	public boolean showAzGrids = true;
	public boolean showConstellationName = true;
	public boolean showConstellation = true;
	public boolean showChineseStarInfo = false;
	public boolean nightVisionMode = false;
	private float FOV;

	final float ConstellationDistance = 10f;
	final float StarDistance = 10f;

	/**
	 * -1 means the texture is not loaded yet; onDrawFrame loads each one the first time it is
	 * needed and then reuses the handle.
	 */
	private int starTextureDataHandle = -1;
	private int planetTextureDataHandle = -1;
	private int moonTextureDataHandle = -1;

	/**
	 * mViewMatrix is set once in onSurfaceCreated and is cloned on each frame; mModelMatrix and
	 * mMVPMatrix are rebuilt on every frame.
	 */
	private float[] mModelMatrix = new float[16];
	private float[] mViewMatrix = new float[16];
	private float[] mProjectionMatrix = new float[16];

	private float[] mMVPMatrix = new float[16];
	/**
	 * Model-view-projection without the latitude and sidereal rotations; used for the azimuth grid
	 * and the compass labels so they stay fixed to the horizon.
	 */
	private float[] mMVPNoLocationMatrix = new float[16];
	/**
	 * 0 draws nothing, 1 makes the next frame run loadObjects and then advance to 2, and 2 draws
	 * the full scene.
	 */
	public int loadModelStatus = 0;
	/**
	 * Each list is filled by loadObjects only while it is empty, so objects are built once and
	 * kept; the planet list is the exception, because its positions are refreshed on every load.
	 */
	ArrayList<Star> starsList = new ArrayList<Star>();
	ArrayList<Conline> chineseConlinesList = new ArrayList<Conline>();
	ArrayList<Conline> westernConlinesList = new ArrayList<Conline>();
	ArrayList<Grid> azGridsList = new ArrayList<Grid>();
	ArrayList<Grid> eqGridsList = new ArrayList<Grid>();
	ArrayList<Constellation> chineseConstellationsList = new ArrayList<Constellation>();
	ArrayList<Constellation> westernConstellationsList = new ArrayList<Constellation>();
	ArrayList<Planet> planetList = new ArrayList<Planet>();
	/**
	 * Each entry maps "x", "y" and "z" to a boxed Float direction at distance 10 and "label" to
	 * the TextView placed at that point's screen position.
	 */
	ArrayList<HashMap<String, Object>> markerList = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> directionList = new ArrayList<HashMap<String, Object>>();

	TextView txtDateTime;

	public OpenGLRenderer(Context context, MainActivity activity) {
		CurrentContext = context;
		ParentActivity = activity;

		txtDateTime = (TextView) ParentActivity.findViewById(R.id.textView_datetime);
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		// Dark blue background; onDrawFrame sets the clear color again on every frame according to
		// viewMode.
		GLES20.glClearColor(0.1f, 0.1f, 0.2f, 1f);
		// Position the eye at the origin
		final float eyeX = 0.0f;
		final float eyeY = 0.0f;
		final float eyeZ = 0.0f;

		// We are looking toward the distance
		final float lookX = 0.0f;
		final float lookY = 0.0f;
		final float lookZ = -5.0f;

		// Set our up vector
		final float upX = 0.0f;
		final float upY = 1.0f;
		final float upZ = 0.0f;

		// With the eye at the origin looking down -Z and +Y up, the look-at result is the identity
		// matrix, so every later product with mViewMatrix leaves its operand unchanged.
		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY,
				lookZ, upX, upY, upZ);

		// Sources for the textured program are read from raw resources through the overridable
		// getters below.
		String vertexShaderT = getVertexShader();
		String fragmentShaderT = getFragmentShader();
		// Inline color-only shader: the vertex stage passes color and texture coordinate through,
		// and the fragment stage outputs only the interpolated color.
		final String vertexShader = "uniform mat4 u_MVPMatrix;      \n"
				+ "attribute vec4 a_Position;     \n"
				+ "attribute vec4 a_Color;        \n"
				+ "attribute vec2 a_TexCoordinate;\n" // Per-vertex texture
				// coordinate information we
				// will pass in.
				+ "varying vec4 v_Color;          \n"
				+ "varying vec2 v_TexCoordinate;  \n"

				+ "void main()                    \n"
				+ "{                              \n"
				+ "   v_Color = a_Color;          \n"
				+ "   v_TexCoordinate = a_TexCoordinate;\n" // Pass through the
				// texture coordinate.
				+ "   gl_Position = u_MVPMatrix   \n" // gl_Position is a special
				// variable used to store the
				// final position.
				+ "               * a_Position;   \n" // Multiply the vertex by
				// the matrix to get the final
				// point in
				+ "}                              \n"; // normalized screen
		// coordinates.

		// Fragment shader that outputs the vertex color
		String fragmentShader = "precision mediump float;       \n"
				+ "uniform sampler2D u_Texture;   \n"
				+ "varying vec4 v_Color;          \n"
				+ "varying vec2 v_TexCoordinate;  \n" // Per-vertex texture
				// coordinate information we
				// will pass in.

				+ "void main()                    \n"
				+ "{                              \n"
				+ "   gl_FragColor = v_Color;     \n"
				+ "}                              \n";

		// Each shader follows the same steps: create, attach source, compile, read
		// GL_COMPILE_STATUS. A failed compile deletes the shader and sets the handle to 0, and a
		// handle of 0, from that path or from glCreateShader itself, makes the check below throw.
		int VertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		if (VertexShaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(VertexShaderHandle, vertexShader);
			// Compile the shader.
			GLES20.glCompileShader(VertexShaderHandle);
			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(VertexShaderHandle, GLES20.GL_COMPILE_STATUS,
					compileStatus, 0);
			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(VertexShaderHandle);
				VertexShaderHandle = 0;
			}
		}
		if (VertexShaderHandle == 0) {
			throw new RuntimeException("Error creating vertex shader.");
		}
		// Load in the vertex shader.
		int VertexShaderTHandle = GLES20
				.glCreateShader(GLES20.GL_VERTEX_SHADER);
		if (VertexShaderTHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(VertexShaderTHandle, vertexShaderT);
			// Compile the shader.
			GLES20.glCompileShader(VertexShaderTHandle);
			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(VertexShaderTHandle,
					GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(VertexShaderTHandle);
				VertexShaderTHandle = 0;
			}
		}
		if (VertexShaderTHandle == 0) {
			throw new RuntimeException("Error creating vertex T shader.");
		}

		int FragmentShaderHandle = GLES20
				.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		if (FragmentShaderHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(FragmentShaderHandle, fragmentShader);
			// Compile the shader.
			GLES20.glCompileShader(FragmentShaderHandle);
			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(FragmentShaderHandle,
					GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(FragmentShaderHandle);
				FragmentShaderHandle = 0;
			}
			Log.d("Algebra", "Success creating fragment shader");
		}
		if (FragmentShaderHandle == 0) {
			throw new RuntimeException("Error creating fragment shader.");
		}

		// Load in the fragment shader shader.
		int FragmentShaderTHandle = GLES20
				.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		if (FragmentShaderTHandle != 0) {
			// Pass in the shader source.
			GLES20.glShaderSource(FragmentShaderTHandle, fragmentShaderT);
			// Compile the shader.
			GLES20.glCompileShader(FragmentShaderTHandle);
			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(FragmentShaderTHandle,
					GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				GLES20.glDeleteShader(FragmentShaderTHandle);
				FragmentShaderTHandle = 0;
			}
			Log.d("Algebra", "Success creating fragment T shader");
		}
		if (FragmentShaderTHandle == 0) {
			throw new RuntimeException("Error creating fragment shader T.");
		}

		// The point program comes from a second pair of raw shaders, compiled and linked through
		// the helper library with a_Position and a_Color as its attributes.
		final String vertexShaderSource = RawResourceReader
				.readTextFileFromRawResource(CurrentContext,
						R.raw.point_vertex_shader);
		final String fragmentShaderSource = RawResourceReader
				.readTextFileFromRawResource(CurrentContext,
						R.raw.point_fragment_shader);

		final int vertexShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_VERTEX_SHADER, vertexShaderSource);
		final int fragmentShaderHandle = ShaderHelper.compileShader(
				GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
		mProgramHandle = ShaderHelper.createAndLinkProgram(
				vertexShaderHandle, fragmentShaderHandle, new String[] {
						"a_Position", "a_Color" });
		Log.d("Algebra", "Success creating program");

		// A link failure gives handle 0 and stops setup here, before any location lookup on a
		// program that does not exist.
		if (mProgramHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		mMVPMatrixHandle = GLES20
				.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle,
				"a_Position");
		mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");

		mProgramTHandle = ShaderHelper.createAndLinkProgram(
				VertexShaderTHandle, FragmentShaderTHandle, new String[] {
						"a_Position", "a_Color", "a_Normal",
						"a_TexCoordinate" });
		Log.d("Algebra", "Success creating program T");
		if (mProgramTHandle == 0) {
			throw new RuntimeException("Error creating program T.");
		}
		// The textured program gets the model-view matrix separately from the MVP, which its
		// per-pixel shaders use alongside a_Normal.
		mMVPMatrixTHandle = GLES20.glGetUniformLocation(mProgramTHandle,
				"u_MVPMatrix");
		mMVMatrixTHandle = GLES20.glGetUniformLocation(mProgramTHandle,
				"u_MVMatrix");
		mPositionTHandle = GLES20.glGetAttribLocation(mProgramTHandle,
				"a_Position");
		mColorTHandle = GLES20.glGetAttribLocation(mProgramTHandle, "a_Color");
		mNormalTHandle = GLES20.glGetAttribLocation(mProgramTHandle, "a_Normal");
		mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramTHandle,
				"u_Texture");
		mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramTHandle,
				"a_TexCoordinate");

		// Alpha blending lets the translucent grid colors (alpha about 0.2 to 0.8) and the
		// constellation lines at 0.8 show the sky behind them.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		// Mode 2 clears to fully transparent black, so whatever lies under the GL surface shows
		// through; other modes use the same dark blue set at creation.
		if (viewMode == 2) {
			GLES20.glClearColor(0f, 0f, 0f, 0f);
		} else {
			GLES20.glClearColor(0.1f, 0.1f, 0.2f, 1f);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		if (viewMode == 0 || viewMode == 2) {
			currentHeading = starOperator.CurrentHeading;
			currentAngle = starOperator.CurrentAngle;
		}

		// The load runs inside onDrawFrame, so every buffer and texture it creates is made on the
		// GL thread while the context is current; nothing is drawn on the frame that loads.
		if (loadModelStatus == 1) {
			loadObjects();
			loadModelStatus = 2;
		} else if (loadModelStatus == 2) {

			GLES20.glUseProgram(mProgramTHandle);

			float rotateAngle = 0;
			// Maps the display rotation to a roll about the view axis: 0, 90, -180 and -90 degrees
			// for the four Surface rotations.
			switch (ParentActivity.getWindowManager().getDefaultDisplay()
					.getRotation()) {
			case Surface.ROTATION_0:
				rotateAngle = 0;
				break;

			case Surface.ROTATION_90:
				rotateAngle = 90;
				break;

			case Surface.ROTATION_180:
				rotateAngle = -180;
				break;

			case Surface.ROTATION_270:
				rotateAngle = -90;
				break;
			}
			// Cloning keeps mViewMatrix as the unchanged base for each frame. Because rotateM
			// multiplies on the right, the camera is V·Rx(-pitch)·Ry(heading)·Rz(roll), so a
			// vertex is rolled first, then turned by heading, then pitched.
			float currentCameraViewMatrix[] = mViewMatrix.clone();

			// this is the x-axis rotation (pitch)
			Matrix.rotateM(currentCameraViewMatrix, 0, -currentAngle, 1.0f, 0.0f,
					0.0f);

			// this is the y-axis rotation (heading)
			Matrix.rotateM(currentCameraViewMatrix, 0, currentHeading, 0.0f, 1.0f,
					0.0f);

			// this is the screen rotation offset
			Matrix.rotateM(currentCameraViewMatrix, 0, rotateAngle, 0.0f, 0.0f,
					1.0f);

			// The base model rotation depends on the device's natural orientation: -90 degrees
			// about Z for landscape devices and 180 degrees otherwise.
			Matrix.setIdentityM(mModelMatrix, 0);
			if (ParentActivity.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				Matrix.rotateM(mModelMatrix, 0, -90f, 0.0f, 0.0f, 1.0f);
			} else {
				Matrix.rotateM(mModelMatrix, 0, 180f, 0.0f, 0.0f, 1.0f);
			}
			// starOperator's rotation matrix is applied on the left of the base rotation; while it
			// is still null this step is skipped and only the fixed rotations apply.
			if (starOperator.RotationMatrix != null) {
				Matrix.multiplyMM(mModelMatrix, 0, starOperator.RotationMatrix, 0, mModelMatrix, 0);
			}
			// Rotating the model 90 degrees about X turns its +Y axis toward -Z, which means the
			// pole markers at ±Y and the ±Y-facing grid circles stand relative to the camera as
			// the horizon frame expects.
			Matrix.rotateM(mModelMatrix, 0, 90f, 1.0f, 0.0f, 0.0f);
			// Taken before the latitude and time rotations, this product is the horizon-fixed
			// matrix used for the azimuth grid and the N/E/S/W labels.
			float[] mMVNoLocationMatrix = new float[16];
			Matrix.multiplyMM(mMVNoLocationMatrix, 0, currentCameraViewMatrix, 0, mModelMatrix, 0);
			Matrix.multiplyMM(mMVPNoLocationMatrix, 0, mProjectionMatrix, 0, mMVNoLocationMatrix, 0);

			// Tilts the sky by 90 minus latitude: at latitude 25 the tilt is 65 degrees, and at
			// the north pole it is 0. The next line spins the sky about its pole by
			// -LocalCurrentTheta.
			Matrix.rotateM(mModelMatrix, 0, (float) (-starOperator.CurrentLocation
					.getLatitude()) + 90f, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(mModelMatrix, 0, (float) (-starOperator.LocalCurrentTheta), 0.0f, 1.0f, 0.0f);
			float mMVMatrix[] = new float[16];
			Matrix.multiplyMM(mMVMatrix, 0, currentCameraViewMatrix, 0, mModelMatrix, 0);
			// Both the model-view and the full MVP go to the textured program; constellations and
			// planets drawn below use them, and the star loop replaces them per star.
			GLES20.glUniformMatrix4fv(mMVMatrixTHandle, 1, false, mMVMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0,
					mMVMatrix, 0);
			GLES20.glUniformMatrix4fv(mMVPMatrixTHandle, 1, false,
					mMVPMatrix, 0);

			// Label work runs as a task posted to the activity's viewHandler. The task reads
			// mMVPMatrix and mMVPNoLocationMatrix when it runs, so it uses whichever frame's
			// matrices are current at that time.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ParentActivity.viewHandler.post(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								// On API 17 and later, a gap between the real display height and
								// the app's height counts as virtual buttons. Older versions have
								// no real metrics, so the real metrics are set to the app metrics
								// and a height not divisible by 10 is used as the sign.
								boolean hasVirtualButton = false;
								DisplayMetrics dm = new DisplayMetrics();
								ParentActivity.getWindowManager()
										.getDefaultDisplay().getMetrics(dm);
								DisplayMetrics rdm = new DisplayMetrics();
								ViewConfiguration.get(ParentActivity)
										.hasPermanentMenuKey();
								float tuneHeight = 0f;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									ParentActivity.getWindowManager()
											.getDefaultDisplay()
											.getRealMetrics(rdm);
									hasVirtualButton = (rdm.heightPixels != dm.heightPixels);
								} else {
									rdm = dm;
									hasVirtualButton = ((dm.heightPixels % 10) != 0);
								}
								// When no virtual buttons are detected, labels are shifted up by a
								// further 46 pixels; with virtual buttons the height gap in the Y
								// formula does the adjusting.
								if (hasVirtualButton) {
									tuneHeight = 0f;
								} else {
									tuneHeight = 46f;
								}

								ParentActivity.updateCurrentTime();
								// Compass labels use the horizon-fixed matrix, so N/E/S/W stay on
								// the horizon whatever the latitude or time.
								for (int i = 0; i < directionList.size(); i++) {
									TextView directionLabel = (TextView) directionList
											.get(i).get("label");
									float resultVector[] = new float[] { 0, 0,
											0, 0f };
									float[] vector = new float[] { 0f, 0f, 0f,
											0f };
									vector[0] = (float) directionList.get(i)
											.get("x");
									vector[1] = (float) directionList.get(i)
											.get("y");
									vector[2] = (float) directionList.get(i)
											.get("z");

									// The result is in clip coordinates; dividing x and y by w
									// below gives normalized device coordinates from -1 to 1
									// across the screen.
									Matrix.multiplyMV(resultVector, 0,
											mMVPNoLocationMatrix, 0, vector, 0);

									// Visible when both normalized coordinates are within 1.2,
									// which keeps labels just past the edge. z must be positive:
									// with near 1 and far 15, a point 10 units ahead gives clip z
									// ≈ 9.3, and a point 10 units behind gives about -13.6.
									if (showAzGrids
											&& (Math
												.abs(resultVector[0]
														/ resultVector[3]) < 1.2)
											&& (Math.abs(resultVector[1]
														/ resultVector[3]) < 1.2)
											&& (resultVector[2] > 0)) {
										// Normalized x is mapped to pixels and the label is
										// centered on the point: with x/w = 0, a 1080 px wide
										// screen and a 100 px label, X = 540 - 50 = 490.
										directionLabel
												.setX(((1f + resultVector[0]
														/ resultVector[3])
														* dm.widthPixels / 2)
														- (directionLabel
																.getLayoutParams().width / 2f));
										// The same mapping runs over the real height, flipped
										// because screen Y grows downward, and then shifted by the
										// real-to-app height gap and tuneHeight: with y/w = 0,
										// real 1920, app 1794, a 100 px label and tuneHeight 0, Y
										// = 960 - 50 - 1920 + 1794 = 784.
										directionLabel
												.setY(((1f - resultVector[1]
														/ (resultVector[3]))
														* rdm.heightPixels / 2)
														- (directionLabel
																.getLayoutParams().height / 2f)
														- rdm.heightPixels
														+ dm.heightPixels
														- tuneHeight);

										// Labels are inserted at child index 2 of mainLayout only
										// when not already attached, and removed once they leave
										// the visible range, so each TextView has at most one
										// parent.
										if (directionLabel.getParent() == null) {
											ParentActivity.mainLayout
													.addView(directionLabel,
															2);
										}
									} else if (directionLabel.getParent() != null) {
										ParentActivity.mainLayout
												.removeView(directionLabel);
									}
								}
								// Hour and declination markers use the full matrix and follow the
								// equatorial grid's visibility flag, so they turn with the sky.
								for (int i = 0; i < markerList.size(); i++) {
									TextView markerLabel = (TextView) markerList
											.get(i).get("label");
									float resultVector[] = new float[] { 0, 0,
											0, 0f };
									float[] vector = new float[] { 0f, 0f, 0f,
											0f };
									vector[0] = (float) markerList.get(i).get(
											"x");
									vector[1] = (float) markerList.get(i).get(
											"y");
									vector[2] = (float) markerList.get(i).get(
											"z");

									Matrix.multiplyMV(resultVector, 0,
											mMVPMatrix, 0, vector, 0);

									if (showEqGrids
											&& (Math
												.abs(resultVector[0]
														/ resultVector[3]) < 1.2)
											&& (Math.abs(resultVector[1]
														/ resultVector[3]) < 1.2)
											&& (resultVector[2] > 0)) {
										markerLabel
												.setX(((1f + resultVector[0]
														/ resultVector[3])
														* dm.widthPixels / 2)
														- (markerLabel
																.getLayoutParams().width / 2f));
										markerLabel
												.setY(((1f - resultVector[1]
														/ (resultVector[3]))
														* rdm.heightPixels / 2)
														- (markerLabel
																.getLayoutParams().height / 2f)
														- rdm.heightPixels
														+ dm.heightPixels
														- tuneHeight);

										if (markerLabel.getParent() == null) {
											ParentActivity.mainLayout
													.addView(markerLabel, 2);
										}
									} else if (markerLabel.getParent() != null) {
										ParentActivity.mainLayout
												.removeView(markerLabel);
									}
								}

								// Only the active set (Chinese or Western) is positioned. When
								// names are hidden, positions are still computed for that set and
								// its name labels are then removed from the layout.
								if (showConstellationName) {
									if (showChineseStarInfo) {
										for (int k = 0; k < chineseConstellationsList
												.size(); k++) {
											chineseConstellationsList
													.get(k)
													.calculateScreenVectorForModelAndProjectionMatrix(
															mMVPMatrix, dm,
															rdm, tuneHeight);
										}
									} else {
										for (int k = 0; k < westernConstellationsList
												.size(); k++) {
											westernConstellationsList
													.get(k)
													.calculateScreenVectorForModelAndProjectionMatrix(
															mMVPMatrix, dm,
															rdm, tuneHeight);
										}
									}
								} else {
									if (showChineseStarInfo) {
										for (int k = 0; k < chineseConstellationsList
												.size(); k++) {
											chineseConstellationsList
													.get(k)
													.calculateScreenVectorForModelAndProjectionMatrix(
															mMVPMatrix, dm,
															rdm, tuneHeight);
											ParentActivity.mainLayout
													.removeView(chineseConstellationsList
															.get(k).nameLabel);
										}
									} else {
										for (int k = 0; k < westernConstellationsList
												.size(); k++) {
											westernConstellationsList
													.get(k)
													.calculateScreenVectorForModelAndProjectionMatrix(
															mMVPMatrix, dm,
															rdm, tuneHeight);
											ParentActivity.mainLayout
													.removeView(westernConstellationsList
															.get(k).nameLabel);
										}
									}
								}
								// Star and planet labels are positioned every frame with the full
								// sky matrix; the objects decide for themselves whether to show.
								for (int j = 0; j < starsList.size(); j++) {
									starsList
											.get(j)
											.renderLabelForModelAndProjectMatrix(
													mMVPMatrix, dm, rdm,
													tuneHeight);
								}

								for (int j = 0; j < planetList.size(); j++) {
									planetList
											.get(j)
											.calculateScreenVectorForModelAndProjectionMatrix(
													mMVPMatrix, dm, rdm,
													tuneHeight);
								}
							}
						});
					} catch (Exception e) {
						// Any exception from posting or from the label pass is only logged, so a
						// failed label update never stops the GL frame.
						Log.d("algebra", "add view exception");
					}
				}
			}).start();

			// Textured objects draw first, while the textured program is bound and the shared MV
			// and MVP uniforms from above are in place.
			if (showConstellation) {
				if (showChineseStarInfo) {
					for (int i = 0; i < chineseConstellationsList.size(); i++) {
						chineseConstellationsList.get(i).renderInScene(
								glUnused, CurrentContext, mPositionTHandle,
								mColorTHandle, mNormalTHandle,
								mTextureUniformHandle, mTextureCoordinateHandle);
					}
				} else {
					for (int i = 0; i < westernConstellationsList.size(); i++) {
						westernConstellationsList.get(i).renderInScene(
								glUnused, CurrentContext, mPositionTHandle,
								mColorTHandle, mNormalTHandle,
								mTextureUniformHandle, mTextureCoordinateHandle);
					}
				}
			}
			// Planet index 1 gets the moon-phase texture and all other planets share one global
			// texture. Each texture is loaded once and cached in its field, and each planet keeps
			// its own copy of the handle.
			for (int j = 0; j < planetList.size(); j++) {
				Planet planet = planetList.get(j);
				if (planet.mTextureDataHandle == -1) {
					if (j == 1) {
						if (moonTextureDataHandle == -1)
							moonTextureDataHandle = TextureHelper.loadTexture(CurrentContext, R.drawable.moon_phases);
						planet.mTextureDataHandle = moonTextureDataHandle;
					} else {
						if (planetTextureDataHandle == -1)
							planetTextureDataHandle = TextureHelper.loadTexture(
									CurrentContext, R.drawable.global_texture);
						planet.mTextureDataHandle = planetTextureDataHandle;
					}
				}
				planet.renderInScene(glUnused, CurrentContext, mPositionTHandle, mColorTHandle, mNormalTHandle, mTextureUniformHandle, mTextureCoordinateHandle);
			}
			for (int j = 0; j < starsList.size(); j++) {
				Star star = starsList.get(j);
				// The star texture loads the first time the loop runs and is then shared by every
				// star.
				if (starTextureDataHandle == -1) {
					starTextureDataHandle = TextureHelper.loadTexture(
							CurrentContext, R.drawable.star_texture);
					Log.d("Algebra", "Star texture id " + starTextureDataHandle);
				}
				// Magnitudes grow as stars get fainter, so this test keeps stars at or brighter
				// than currentMagLevel.
				if (star.magLevel <= currentMagLevel) {

					// Each star has its own matrix, built in the same order as the shared one,
					// except that the camera is multiplied in straight after the Rx(90) step; the
					// star's own rotations then follow.
					float model[] = new float[16];
					float mvp[] = new float[16];

					Matrix.setIdentityM(model, 0);
					if (ParentActivity.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						Matrix.rotateM(model, 0, -90f, 0.0f, 0.0f, 1.0f);
					} else {
						Matrix.rotateM(model, 0, 180f, 0.0f, 0.0f, 1.0f);
					}
					if (starOperator.RotationMatrix != null) {
						Matrix.multiplyMM(model, 0, starOperator.RotationMatrix, 0, model, 0);
					}
					Matrix.rotateM(model, 0, 90f, 1.0f, 0.0f, 0.0f);
					Matrix.multiplyMM(model, 0, currentCameraViewMatrix, 0, model, 0);
					Matrix.rotateM(model, 0, (float) (-starOperator.CurrentLocation
							.getLatitude()) + 90f, 1.0f, 0.0f, 0.0f);
					Matrix.rotateM(model, 0, (float) (-starOperator.LocalCurrentTheta), 0.0f, 1.0f, 0.0f);
					// Right ascension is in hours and 15 degrees per hour turns it into an angle
					// (6h gives 90 degrees); declination then tilts about X.
					Matrix.rotateM(model, 0, (star.ra) * 15f, 0.0f, 1.0f, 0.0f);
					Matrix.rotateM(model, 0, star.dec, 1.0f, 0.0f, 0.0f);
					// Undoes the zoom applied to the frustum in x and y, so at a scale factor of 2
					// the sky doubles in size while star sprites keep their size on screen.
					Matrix.scaleM(model, 0, 1f / lastScaleFactor, 1f / lastScaleFactor, 1f);
					// mViewMatrix is the identity, so this product leaves the camera-including
					// model as it is; the projection is applied next for the MVP uniform.
					Matrix.multiplyMM(mvp, 0, mViewMatrix, 0, model, 0);
					GLES20.glUniformMatrix4fv(mMVMatrixTHandle, 1, false, mvp, 0);
					Matrix.multiplyMM(mvp, 0, mProjectionMatrix, 0, mvp, 0);
					GLES20.glUniformMatrix4fv(mMVPMatrixTHandle, 1, false, mvp, 0);
					star.mTextureDataHandle = starTextureDataHandle;
					star.renderInScene(glUnused, CurrentContext, mPositionTHandle, mColorTHandle, mNormalTHandle, mTextureUniformHandle, mTextureCoordinateHandle);
				}
			}

			// The point program draws the line geometry, and the uniforms must be uploaded again
			// because they belong to this program.
			GLES20.glUseProgram(mProgramHandle);

			// The azimuth grid takes the horizon-fixed matrix; the full sky matrix goes back in
			// right after, because equatorial grids and constellation lines follow the sky.
			if (showAzGrids) {
				GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPNoLocationMatrix, 0);
				for (int i = 0; i < azGridsList.size(); i++) {
					azGridsList.get(i).renderInScene(glUnused, mPositionHandle, mColorHandle);
				}
			}
			GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

			if (showEqGrids) {
				for (int i = 0; i < eqGridsList.size(); i++) {
					eqGridsList.get(i).renderInScene(glUnused, mPositionHandle, mColorHandle);
				}
			}
			if (showConlines) {
				if (showChineseStarInfo) {
					for (int i = 0; i < chineseConlinesList.size(); i++) {
						chineseConlinesList.get(i).renderInScene(glUnused,
								mPositionHandle, mColorHandle);
					}
				} else {
					for (int i = 0; i < westernConlinesList.size(); i++) {
						westernConlinesList.get(i).renderInScene(glUnused,
								mPositionHandle, mColorHandle);
					}
				}
			}

		}
		// Runs on every frame, including status 0 and the loading frame.
		ParentActivity.closeLoadingDialog();
	}

	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		Log.d("Algebra", "SurfaceChanged");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ParentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The viewport and aspect ratio come from the display metrics, not from the width and
		// height parameters passed in.
		int currentWidth = displayMetrics.widthPixels;
		int currentHeight = displayMetrics.heightPixels;

		// Set the OpenGL viewport to the size of the display.
		GLES20.glViewport(0, 0, currentWidth, currentHeight);

		// Create a new perspective projection matrix. The height will stay the
		// same
		// while the width will vary as per aspect ratio.
		final float ratio = (float) currentWidth / currentHeight;
		// The vertical extent stays at ±1 and the horizontal extent is scaled by the aspect ratio:
		// 1080×1920 gives ±0.5625.
		final float left = -ratio;
		final float right = ratio;
		final float bottom = -1.0f;
		final float top = 1.0f;
		final float near = 1f;
		final float far = 15.0f;
		this.currentWidth = currentWidth;
		this.currentHeight = currentHeight;
		// Dividing all four bounds by lastScaleFactor narrows the view: at a factor of 2, ±0.5625
		// becomes ±0.28125 and ±1 becomes ±0.5, a 2× zoom. Near 1 and far 15 keep the objects at
		// distance 10 inside the frustum.
		Matrix.frustumM(mProjectionMatrix, 0, left / lastScaleFactor, right
				/ lastScaleFactor, bottom / lastScaleFactor, top
				/ lastScaleFactor, near, far);
		// atan(1) is 45 degrees, so FOV is always 90: the vertical angle of the unzoomed frustum
		// with top 1 at near 1. It is only logged.
		FOV = 2f * (float) Math.toDegrees(Math.atan(1));
		Log.d("algebra", "FOV " + FOV);
	}

	/**
	 * Protected, so a subclass can supply other textured-program sources; called once per
	 * onSurfaceCreated.
	 */
	protected String getVertexShader() {
		return RawResourceReader.readTextFileFromRawResource(CurrentContext,
				R.raw.per_pixel_vertex_shader);
	}

	protected String getFragmentShader() {
		return RawResourceReader.readTextFileFromRawResource(CurrentContext,
				R.raw.per_pixel_fragment_shader);
	}

	/**
	 * Builds the scene objects on the GL thread. Every block except the planet refresh runs only
	 * while its list is empty, so when loadModelStatus is set to 1 again only the planet positions
	 * are rebuilt from starOperator.PlanetsInfo.
	 */
	@SuppressLint("DefaultLocale")
	private void loadObjects() {
		Log.d("algebra", "dataOperatorUpdated");
		// Four compass points at distance 10 on the horizontal plane, in the order N, E, S, W;
		// setupLanguage relies on this order.
		if (directionList.size() == 0) {
			for (int i = 0; i < 4; i++) {
				float[] vector = new float[] { 0f, 0f, 0f, 1f };
				vector[2] = -10f;
				float starRotationMatrix[] = new float[16];
				Matrix.setIdentityM(starRotationMatrix, 0);
				// The angle is 180 - 90i about Y: i=0 turns (0,0,-10) by 180 to (0,0,10) for N,
				// i=1 by 90 to (-10,0,0) for E, i=2 leaves (0,0,-10) for S, and i=3 by -90 gives
				// (10,0,0) for W.
				Matrix.rotateM(starRotationMatrix, 0, -i * 90 + 180, 0.0f, 1f, 0.0f);
				float resultVector[] = new float[4];
				Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);
				// Only x, y and z are kept; the projection pass rebuilds a four-component vector
				// from them.
				resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };
				TextView directionLabel = new TextView(CurrentContext);
				// The label is a fixed 100×100 px box, and the projection pass uses these width
				// and height values to center it on its point.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
				directionLabel.setLayoutParams(params);
				directionLabel.setGravity(Gravity.CENTER);
				directionLabel.setTextSize(18);
				directionLabel.setBackgroundColor(Color.TRANSPARENT);
				directionLabel.setTextColor(Color.RED);
				switch (i) {
				case 0:
					directionLabel.setText(R.string.N);
					break;
				case 1:
					directionLabel.setText(R.string.E);
					break;
				case 2:
					directionLabel.setText(R.string.S);
					break;
				case 3:
					directionLabel.setText(R.string.W);
					break;
				}
				// The floats are autoboxed here and cast back to float in the label pass.
				HashMap<String, Object> marker = new HashMap<String, Object>();
				marker.put("x", resultVector[0]);
				marker.put("y", resultVector[1]);
				marker.put("z", resultVector[2]);
				marker.put("label", directionLabel);
				directionList.add(marker);
			}
		}

		if (markerList.size() == 0) {

			// Twelve hour markers around the celestial equator, one every 2 hours.
			for (int i = 0; i < 12; i++) {
				float[] vector = new float[] { 0f, 0f, 0f, 0f };
				vector[2] = -10f;
				float starRotationMatrix[] = new float[16];
				Matrix.setIdentityM(starRotationMatrix, 0);
				// Each step is 30 degrees, the angle for 2 hours at 15 degrees per hour, so marker
				// i carries the label "2i h".
				Matrix.rotateM(starRotationMatrix, 0, i * 2 * 15, 0.0f, 1f,
						0.0f);
				float resultVector[] = new float[4];
				Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0,
						vector, 0);
				resultVector = new float[] { resultVector[0],
						resultVector[1], resultVector[2] };
				TextView markerLabel = new TextView(CurrentContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						150, 100);
				markerLabel.setLayoutParams(params);
				markerLabel.setGravity(Gravity.CENTER);
				markerLabel.setTextSize(18);
				markerLabel.setBackgroundColor(Color.TRANSPARENT);
				markerLabel.setText((i * 2) + "h");
				// Night vision makes markers opaque red; otherwise they are white with alpha 150.
				if (nightVisionMode) {
					markerLabel.setTextColor(Color.argb(255, 255, 0, 0));
				} else {
					markerLabel.setTextColor(Color.argb(150, 255, 255, 255));
				}
				HashMap<String, Object> marker = new HashMap<String, Object>();
				marker.put("x", resultVector[0]);
				marker.put("y", resultVector[1]);
				marker.put("z", resultVector[2]);
				marker.put("label", markerLabel);
				markerList.add(marker);
			}

			// Declination markers at -60, -30, 0, 30 and 60 degrees on four meridians 90 degrees
			// apart, 20 in all.
			for (int i = -2; i <= 2; i++) {
				for (int j = 0; j < 4; j++) {
					float[] vector = new float[] { 0f, 0f, 0f, 0f };
					vector[2] = -10f;
					float starRotationMatrix[] = new float[16];
					Matrix.setIdentityM(starRotationMatrix, 0);
					Matrix.rotateM(starRotationMatrix, 0, j * 90, 0.0f, 1f,
							0.0f);
					// The 0-degree markers would land on the 0h, 6h, 12h and 18h hour markers,
					// which share these four points, so they are tilted 3 degrees to sit apart.
					if (i == 0) {
						Matrix.rotateM(starRotationMatrix, 0, i * 30 - 3, 1f,
								0.0f, 0.0f);
					} else {
						Matrix.rotateM(starRotationMatrix, 0, i * 30, 1f, 0.0f,
								0.0f);
					}
					float resultVector[] = new float[4];
					Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0,
							vector, 0);
					resultVector = new float[] { resultVector[0],
							resultVector[1], resultVector[2] };
					TextView markerLabel = new TextView(CurrentContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							150, 100);
					markerLabel.setLayoutParams(params);
					markerLabel.setGravity(Gravity.CENTER);
					markerLabel.setTextSize(18);
					markerLabel.setBackgroundColor(Color.TRANSPARENT);
					// White is set here, but the night-vision branch below always overwrites the
					// color.
					markerLabel.setTextColor(Color.WHITE);
					if (i > 0)
						markerLabel.setText((i * 30) + CurrentContext.getResources().getString(R.string.degree_label) + "N");
					else if (i < 0)
						markerLabel.setText((-i * 30) + CurrentContext.getResources().getString(R.string.degree_label) + "S");
					else
						markerLabel.setText("0" + CurrentContext.getResources().getString(R.string.degree_label));
					if (nightVisionMode) {
						markerLabel.setTextColor(Color.argb(255, 255, 0, 0));
					} else {
						markerLabel.setTextColor(Color.argb(150, 255, 255, 255));
					}
					HashMap<String, Object> marker = new HashMap<String, Object>();
					marker.put("x", resultVector[0]);
					marker.put("y", resultVector[1]);
					marker.put("z", resultVector[2]);
					marker.put("label", markerLabel);
					markerList.add(marker);
				}
			}
			// The two pole markers finish the list at 34 entries: 12 hours, 20 declinations and 2
			// poles.
			float[] vector = new float[] { 0f, 0f, 0f, 0f };
			vector[2] = -10f;
			float starRotationMatrix[] = new float[16];
			Matrix.setIdentityM(starRotationMatrix, 0);
			// +90 degrees about X turns (0,0,-10) into (0,10,0), which becomes the 90°N pole; the
			// later -90 turn gives (0,-10,0) for 90°S.
			Matrix.rotateM(starRotationMatrix, 0, 90, 1f, 0.0f, 0.0f);
			float resultVector[] = new float[4];
			Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);
			resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };

			TextView markerLabel = new TextView(CurrentContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 100);
			markerLabel.setLayoutParams(params);
			markerLabel.setGravity(Gravity.CENTER);
			markerLabel.setTextSize(18);
			markerLabel.setBackgroundColor(Color.TRANSPARENT);
			markerLabel.setText("90" + CurrentContext.getResources().getString(R.string.degree_label) + "N");
			if (nightVisionMode) {
				markerLabel.setTextColor(Color.argb(255, 255, 0, 0));
			} else {
				markerLabel.setTextColor(Color.argb(150, 255, 255, 255));
			}
			HashMap<String, Object> marker = new HashMap<String, Object>();
			marker.put("x", resultVector[0]);
			marker.put("y", resultVector[1]);
			marker.put("z", resultVector[2]);
			marker.put("label", markerLabel);
			markerList.add(marker);

			vector = new float[] { 0f, 0f, 0f, 0f };
			vector[2] = -10f;
			starRotationMatrix = new float[16];
			Matrix.setIdentityM(starRotationMatrix, 0);
			Matrix.rotateM(starRotationMatrix, 0, -90, 1f, 0.0f, 0.0f);
			resultVector = new float[4];
			Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);
			resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };

			markerLabel = new TextView(CurrentContext);
			markerLabel.setLayoutParams(params);
			markerLabel.setGravity(Gravity.CENTER);
			markerLabel.setTextSize(18);
			markerLabel.setBackgroundColor(Color.TRANSPARENT);
			markerLabel.setText("90" + CurrentContext.getResources().getString(R.string.degree_label) + "S");
			if (nightVisionMode) {
				markerLabel.setTextColor(Color.argb(255, 255, 0, 0));
			} else {
				markerLabel.setTextColor(Color.argb(150, 255, 255, 255));
			}
			marker = new HashMap<String, Object>();
			marker.put("x", resultVector[0]);
			marker.put("y", resultVector[1]);
			marker.put("z", resultVector[2]);
			marker.put("label", markerLabel);
			markerList.add(marker);
		}

		// Azimuth grid: five circles of constant altitude at -60, -30, 0, 30 and 60 degrees, each
		// a 36-point ring.
		if (azGridsList.size() == 0) {
			for (int i = 0; i < 5; i++) {
				Grid grid = new Grid();
				for (int j = 0; j < 36; j++) {
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					// ra runs from -180 to 170 in 10-degree steps, giving 36 points around each
					// ring, and dec picks the ring's tilt.
					float ra = (j - 18) * 10;
					float dec = (i - 2) * 30;
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 10f;
					float starRotationMatrix[] = new float[16];
					Matrix.setIdentityM(starRotationMatrix, 0);
					Matrix.rotateM(starRotationMatrix, 0, ra, 0.0f, 1f, 0.0f);
					Matrix.rotateM(starRotationMatrix, 0, dec, 1f, 0.0f, 0.0f);
					float resultVector[] = new float[4];
					Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);

					resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };
					grid.aryVertices.add(resultVector);
					// The middle ring (altitude 0, the horizon) is drawn more opaque than the
					// others.
					if (i == 2) {
						float[] color = { 1.0f, 0f, 0f, 0.8235294f };
						grid.aryColors.add(color);
					} else {
						float[] color = { 1.0f, 0f, 0f, 0.3137255f };
						grid.aryColors.add(color);

					}
				}
				// Buffers are bound with the point program's locations, the same ones used when
				// the grids are drawn.
				grid.bindBuffer(mPositionHandle, mColorHandle);
				azGridsList.add(grid);
			}

			// Six great circles through the poles at 30-degree spacing; each sweeps dec through a
			// full 360 degrees, so every circle covers both ra and ra+180 and the six together
			// give twelve meridians.
			for (int i = 0; i < 6; i++) {
				Grid grid = new Grid();
				for (int j = 0; j < 36; j++) {
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					float ra = (i - 3) * 30;
					float dec = (j - 18) * 10;
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 10f;
					float starRotationMatrix[] = new float[16];
					Matrix.setIdentityM(starRotationMatrix, 0);
					Matrix.rotateM(starRotationMatrix, 0, ra, 0.0f, 1f, 0.0f);
					Matrix.rotateM(starRotationMatrix, 0, dec, 1f, 0.0f, 0.0f);
					float resultVector[] = new float[4];
					Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);

					resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };
					grid.aryVertices.add(resultVector);
					float[] color = { 1.0f, 0f, 0f, 0.3137255f };
					grid.aryColors.add(color);
				}
				grid.bindBuffer(mPositionHandle, mColorHandle);
				azGridsList.add(grid);
			}
		}

		// The equatorial grid has the same geometry in faint white. It follows the sky rather than
		// the horizon only because onDrawFrame draws it with the full MVP instead of the
		// horizon-fixed one.
		if (eqGridsList.size() == 0) {
			for (int i = 0; i < 5; i++) {
				Grid grid = new Grid();
				for (int j = 0; j < 36; j++) {
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					float ra = (j - 18) * 10;
					float dec = (i - 2) * 30;
					vector[2] = 10f;
					float starRotationMatrix[] = new float[16];
					Matrix.setIdentityM(starRotationMatrix, 0);
					Matrix.rotateM(starRotationMatrix, 0, ra, 0.0f, 1f, 0.0f);
					Matrix.rotateM(starRotationMatrix, 0, dec, 1f, 0.0f, 0.0f);
					float resultVector[] = new float[4];
					Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);

					resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };
					grid.aryVertices.add(resultVector);
					float[] color = { 1.0f, 1f, 1f, 0.19607843f };
					grid.aryColors.add(color);
				}
				grid.bindBuffer(mPositionHandle, mColorHandle);
				eqGridsList.add(grid);
			}

			for (int i = 0; i < 6; i++) {
				Grid grid = new Grid();
				for (int j = 0; j < 36; j++) {
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					float ra = (i - 3) * 30;
					float dec = (j - 18) * 10;
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 10f;
					float starRotationMatrix[] = new float[16];
					Matrix.setIdentityM(starRotationMatrix, 0);
					Matrix.rotateM(starRotationMatrix, 0, ra, 0.0f, 1f, 0.0f);
					Matrix.rotateM(starRotationMatrix, 0, dec, 1f, 0.0f, 0.0f);
					float resultVector[] = new float[4];
					Matrix.multiplyMV(resultVector, 0, starRotationMatrix, 0, vector, 0);

					resultVector = new float[] { resultVector[0], resultVector[1], resultVector[2] };
					grid.aryVertices.add(resultVector);
					float[] color = { 1.0f, 1f, 1f, 0.19607843f };
					grid.aryColors.add(color);
				}
				grid.bindBuffer(mPositionHandle, mColorHandle);
				eqGridsList.add(grid);
			}
		}

		// Refreshes existing planets in place: the old buffer is freed, ra and dec are read again
		// by index from PlanetsInfo, and the buffer is rebuilt. On the first load the list is
		// empty, so this does nothing and the block below creates the planets.
		for (int i = 0; i < planetList.size(); i++) {
			Planet planet = planetList.get(i);
			planet.deleteBuffer();
			planet.ra = ((Double) starOperator.PlanetsInfo.get(i).get("ra")).floatValue();
			planet.dec = ((Double) starOperator.PlanetsInfo.get(i).get("dec")).floatValue();
			planet.bindBuffer(starOperator);
		}

		// One Planet per PlanetsInfo entry, with names, descriptions and night mode copied in
		// before its buffer and button listener are set up.
		if (planetList.size() == 0) {
			for (int i = 0; i < starOperator.PlanetsInfo.size(); i++) {
				Planet planet = new Planet(ParentActivity);
				planet.ra = ((Double) starOperator.PlanetsInfo.get(i).get("ra")).floatValue();
				planet.dec = ((Double) starOperator.PlanetsInfo.get(i).get("dec")).floatValue();
				planet.nameEn = (String) starOperator.PlanetsInfo.get(i).get("name_en");
				planet.nameZhTW = (String) starOperator.PlanetsInfo.get(i).get("name_zh_TW");
				Log.d("algebra", "add planet " + planet.nameZhTW);
				planet.isNightMode = nightVisionMode;
				planet.descriptionEn = (String) starOperator.PlanetsInfo.get(i).get("description_en");
				planet.descriptionZhTW = (String) starOperator.PlanetsInfo.get(i).get("description_zh_TW");
				// The planet's index is stored and also matters when drawing, where index 1 takes
				// the moon texture.
				planet.planet = i;
				planet.bindBuffer(starOperator);
				planet.addButtonListener();
				planetList.add(planet);
			}
		}

		Log.d("algebra", "star");
		// Stars are built from the StarsInfo JSON array; ra is kept in hours and turned into
		// degrees when drawing.
		if (starsList.size() == 0) {
			try {
				for (int i = 0; i < starOperator.StarsInfo.length(); i++) {
					Star star = new Star(ParentActivity);
					star.ra = (float) starOperator.StarsInfo.getJSONObject(i).getDouble("ra");
					star.dec = (float) starOperator.StarsInfo.getJSONObject(i).getDouble("dec");
					star.magLevel = (float) starOperator.StarsInfo.getJSONObject(i).getDouble("mag");
					// The color index is rounded to the nearest 0.05: 0.637 / 0.05 = 12.74 rounds
					// to 13, giving 0.65.
					star.colorIndex = Math.round((float) starOperator.StarsInfo.getJSONObject(i).getDouble("color_index") / 0.05f) * 0.05f;
					star.isNightMode = nightVisionMode;

					// The result is clamped to the range -0.4 to 2.0.
					if (star.colorIndex > 2f) {
						star.colorIndex = 2;
					} else if (star.colorIndex < -0.4f) {
						star.colorIndex = -0.4f;
					}
					// Names are read only for stars of magnitude 1.5 or brighter; other stars keep
					// whatever names the Star class starts with.
					if (star.magLevel <= 1.5) {
						star.nameEn = starOperator.StarsInfo.getJSONObject(i).getString("starname_en");
						star.nameZhTW = starOperator.StarsInfo.getJSONObject(i).getString("starname_zh_TW");
					}
					star.bindBuffer();
					starsList.add(star);
				}
				Log.d("algebra western stars list:", starsList.size() + "");
			} catch (Exception e) {
				// An exception ends the loop; stars added before it stay in the list, and the list
				// is not rebuilt once it is non-empty.
				Log.d("algebra exception", "Exception");
				e.printStackTrace();
			}
		}

		Log.d("algebra", "conlines");
		// Western constellation lines: each JSON entry gives two endpoints, with ra in hours and
		// dec in degrees.
		if (westernConlinesList.size() == 0) {
			try {
				for (int i = 0; i < starOperator.WesternConlinesInfo.length(); i++) {
					// ra is multiplied by 15 here because these rotations take degrees directly:
					// 2h becomes 30 degrees.
					float ra1 = (float) (starOperator.WesternConlinesInfo.getJSONObject(i).getDouble("ra1") * 15);
					float dec1 = (float) starOperator.WesternConlinesInfo.getJSONObject(i).getDouble("dec1");
					float ra2 = (float) (starOperator.WesternConlinesInfo.getJSONObject(i).getDouble("ra2") * 15);
					float dec2 = (float) starOperator.WesternConlinesInfo.getJSONObject(i).getDouble("dec2");
					Conline conline = new Conline();
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					// Both endpoints start at (0,0,-10) and are turned by Ry(ra) then Rx(dec), the
					// same convention used for stars, so the lines join the star positions.
					vector[2] = -10f;
					float resultVector[] = new float[4];
					for (int j = 0; j < 2; j++) {
						float starRotationMatrix[] = new float[16];
						Matrix.setIdentityM(starRotationMatrix, 0);
						switch (j) {
						case 0: {
							Matrix.rotateM(starRotationMatrix, 0, ra1, 0.0f,
									1f, 0.0f);
							Matrix.rotateM(starRotationMatrix, 0, dec1, 1f,
									0.0f, 0.0f);
							break;
						}
						case 1: {
							Matrix.rotateM(starRotationMatrix, 0, ra2, 0.0f,
									1f, 0.0f);
							Matrix.rotateM(starRotationMatrix, 0, dec2, 1f,
									0.0f, 0.0f);
							break;
						}
						}

						Matrix.multiplyMV(resultVector, 0, starRotationMatrix,
								0, vector, 0);
						// Endpoint j fills three position slots from index 3j and four color slots
						// from index 4j.
						conline.aryVertices[j * 3] = resultVector[0];
						conline.aryVertices[j * 3 + 1] = resultVector[1];
						conline.aryVertices[j * 3 + 2] = resultVector[2];
						// Lines are opaque red at alpha 0.8 in night vision and yellow at 0.8
						// otherwise, fixed when built.
						if (nightVisionMode == true) {
							conline.aryColors[j * 4] = 1f;
							conline.aryColors[j * 4 + 1] = 0f;
							conline.aryColors[j * 4 + 2] = 0f;
							conline.aryColors[j * 4 + 3] = 0.8f;
						} else {
							conline.aryColors[j * 4] = 1f;
							conline.aryColors[j * 4 + 1] = 1f;
							conline.aryColors[j * 4 + 2] = 0f;
							conline.aryColors[j * 4 + 3] = 0.8f;
						}
					}

					conline.bindBuffer(mPositionHandle, mColorHandle);
					westernConlinesList.add(conline);
				}
				Log.d("algebra western conlines list:", westernConlinesList
						.size() + "");
			} catch (Exception e) {
				Log.d("algebra exception", "Exception");
				e.printStackTrace();
			}
		}
		// Chinese constellation lines are built the same way from ChineseConlinesInfo.
		if (chineseConlinesList.size() == 0) {
			try {
				for (int i = 0; i < starOperator.ChineseConlinesInfo.length(); i++) {
					float ra1 = (float) (starOperator.ChineseConlinesInfo.getJSONObject(i)
							.getDouble("ra1") * 15);
					float dec1 = (float) starOperator.ChineseConlinesInfo.getJSONObject(i)
							.getDouble("dec1");
					float ra2 = (float) (starOperator.ChineseConlinesInfo.getJSONObject(i)
							.getDouble("ra2") * 15);
					float dec2 = (float) starOperator.ChineseConlinesInfo.getJSONObject(i)
							.getDouble("dec2");
					Conline conline = new Conline();
					float[] vector = new float[] { 0f, 0f, 0f, 1f };
					vector[0] = 0f;
					vector[1] = 0f;
					vector[2] = 0f;
					vector[3] = 1f;
					vector[2] = -10f;
					float resultVector[] = new float[4];
					for (int j = 0; j < 2; j++) {
						float starRotationMatrix[] = new float[16];
						Matrix.setIdentityM(starRotationMatrix, 0);
						switch (j) {
						case 0: {
							Matrix.rotateM(starRotationMatrix, 0, ra1, 0.0f,
									1f, 0.0f);
							Matrix.rotateM(starRotationMatrix, 0, dec1, 1f,
									0.0f, 0.0f);
							break;
						}
						case 1: {
							Matrix.rotateM(starRotationMatrix, 0, ra2, 0.0f,
									1f, 0.0f);
							Matrix.rotateM(starRotationMatrix, 0, dec2, 1f,
									0.0f, 0.0f);
							break;
						}
						}

						Matrix.multiplyMV(resultVector, 0, starRotationMatrix,
								0, vector, 0);
						conline.aryVertices[j * 3] = resultVector[0];
						conline.aryVertices[j * 3 + 1] = resultVector[1];
						conline.aryVertices[j * 3 + 2] = resultVector[2];

						if (nightVisionMode == true) {
							conline.aryColors[j * 4] = 1f;
							conline.aryColors[j * 4 + 1] = 0f;
							conline.aryColors[j * 4 + 2] = 0f;
							conline.aryColors[j * 4 + 3] = 0.8f;
						} else {
							conline.aryColors[j * 4] = 1f;
							conline.aryColors[j * 4 + 1] = 1f;
							conline.aryColors[j * 4 + 2] = 0f;
							conline.aryColors[j * 4 + 3] = 0.8f;
						}
					}

					conline.bindBuffer(mPositionHandle, mColorHandle);
					chineseConlinesList.add(conline);
				}
				Log.d("algebra chinese conlines list:", chineseConlinesList
						.size() + "");
			} catch (Exception e) {
				Log.d("algebra exception", "Exception");
				e.printStackTrace();
			}
		}

		Log.d("algebra", "constellations");
		// Western constellations read ra, dec, name position, names and descriptions with required
		// getters, so an entry missing any of them throws and stops the loop.
		if (westernConstellationsList.size() == 0) {
			try {
				for (int i = 0; i < starOperator.WesternConstellationsInfo.length(); i++) {
					Constellation constellation = new Constellation(ParentActivity);
					constellation.ra = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("ra");
					constellation.dec = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("dec");

					constellation.nameRa = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("name_ra");
					constellation.nameDec = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("name_dec");
					constellation.nameEn = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("name_en");
					// Carriage returns and line feeds are stripped from the Chinese name before
					// the R.string.jor suffix is appended.
					constellation.nameZhTW = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("name_zh_TW")
							.replace("\r", "").replace("\n", "")
							+ CurrentContext.getResources().getString(R.string.jor);
					constellation.descriptionEn = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("description_en");
					constellation.descriptionZhTW = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("description_zh_TW");
					// Audio files are numbered from 1 in catalog order: entry 0 maps to
					// western_en_1.mp3.
					constellation.audioFilenameEn = "western_en_" + (i + 1) + ".mp3";
					constellation.audioFilenameZhTW = "western_zh_TW_" + (i + 1) + ".mp3";
					// The flag is written only when night vision is on; otherwise the
					// constellation keeps its own starting value.
					if (nightVisionMode) {
						constellation.nightVisionMode = nightVisionMode;
					}

					// Optional size and rotation default to width 2, height 30 and rotate 0.
					if (starOperator.WesternConstellationsInfo.getJSONObject(i).has("width")) {
						constellation.width = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("width");
					} else {
						constellation.width = 2f;
					}
					if (starOperator.WesternConstellationsInfo.getJSONObject(i).has("height")) {
						constellation.height = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("height");
					} else {
						constellation.height = 30f;
					}
					if (starOperator.WesternConstellationsInfo.getJSONObject(i).has("rotate")) {
						constellation.rotate = (float) starOperator.WesternConstellationsInfo.getJSONObject(i).getDouble("rotate");
					} else {
						constellation.rotate = 0f;
					}
					// The texture name comes from "filename" when present, with spaces removed
					// (for example "Canis Major" becomes "canismajor"); otherwise it comes from
					// name_en with spaces turned into underscores ("canis_major"). Dashes become
					// underscores and apostrophes are dropped in both cases.
					if (starOperator.WesternConstellationsInfo.getJSONObject(i).has("filename")) {
						constellation.textureName = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("filename").toLowerCase()
								.replace(" ", "").replace("-", "_").replace("'", "");
					} else {
						constellation.textureName = starOperator.WesternConstellationsInfo.getJSONObject(i).getString("name_en").toLowerCase()
								.replace(" ", "_").replace("-", "_").replace("'", "");

					}
					// The mere presence of must_show sets the flag, whatever its value.
					if (starOperator.WesternConstellationsInfo.getJSONObject(i).has("must_show")) {
						constellation.mustShow = true;
					}
					// Each constellation records its position in the catalog.
					constellation.index = i;
					constellation.bindBuffer();
					constellation.addButtonListener();
					westernConstellationsList.add(constellation);
				}
				Log.d("algebra western constellations list:",
						westernConstellationsList.size() + "");

			} catch (Exception e) {
				Log.d("algebra exception", "Exception Western");
				e.printStackTrace();
			}
		}

		if (chineseConstellationsList.size() == 0) {
			try {
				for (int i = 0; i < starOperator.ChineseConstellationsInfo.length(); i++) {
					Constellation constellation = new Constellation(ParentActivity);
					constellation.ra = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("ra");
					constellation.dec = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("dec");

					// In the Chinese catalog the name position, names and descriptions are
					// optional, and missing keys leave the constellation's own defaults.
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("name_ra")) {
						constellation.nameRa = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("name_ra");
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("name_dec")) {
						constellation.nameDec = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("name_dec");
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("name_en")) {
						constellation.nameEn = starOperator.ChineseConstellationsInfo.getJSONObject(i).getString("name_en");
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("name_zh_TW")) {
						constellation.nameZhTW = starOperator.ChineseConstellationsInfo.getJSONObject(i).getString("name_zh_TW");
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("description_en")) {
						constellation.descriptionEn = starOperator.ChineseConstellationsInfo.getJSONObject(i).getString("description_en");
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("description_zh_TW")) {
						constellation.descriptionZhTW = starOperator.ChineseConstellationsInfo.getJSONObject(i).getString("description_zh_TW");
					}
					// Entries 0–2, 3–5 and 6–8 share audio files 1, 2 and 3; entries 9–36 use i -
					// 5, so 9 maps to 4 and 36 to 31; entries from 37 on get no audio name here.
					if (i < 3) {
						constellation.audioFilenameEn = "chinese_en_1.mp3";
						constellation.audioFilenameZhTW = "chinese_zh_TW_1.mp3";
					} else if (i < 6) {
						constellation.audioFilenameEn = "chinese_en_2.mp3";
						constellation.audioFilenameZhTW = "chinese_zh_TW_2.mp3";
					} else if (i < 9) {
						constellation.audioFilenameEn = "chinese_en_3.mp3";
						constellation.audioFilenameZhTW = "chinese_zh_TW_3.mp3";
					} else if (i < 37) {
						constellation.audioFilenameEn = "chinese_en_" + (i - 5) + ".mp3";
						constellation.audioFilenameZhTW = "chinese_zh_TW_" + (i - 5) + ".mp3";
					}
					if (nightVisionMode) {
						constellation.nightVisionMode = nightVisionMode;
					}

					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("width")) {
						constellation.width = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("width");
					} else {
						constellation.width = 2f;
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("height")) {
						constellation.height = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("height");
					} else {
						constellation.height = 30f;
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("rotate")) {
						constellation.rotate = (float) starOperator.ChineseConstellationsInfo.getJSONObject(i).getDouble("rotate");
					} else {
						constellation.rotate = 0f;
					}
					// The texture name is derived from name_en, lowercased, with spaces and dashes
					// turned into underscores and apostrophes and parentheses removed.
					constellation.textureName = starOperator.ChineseConstellationsInfo.getJSONObject(i).getString("name_en").toLowerCase()
							.replace(" ", "_").replace("-", "_").replace("'", "").replace("(", "").replace(")", "");
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("must_show")) {
						constellation.mustShow = true;
					}
					// big and bold, like must_show, are set by the key's presence alone.
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("big")) {
						constellation.big = true;
					}
					if (starOperator.ChineseConstellationsInfo.getJSONObject(i).has("bold")) {
						constellation.bold = true;
					}
					constellation.index = i;
					constellation.bindBuffer();
					constellation.addButtonListener();
					chineseConstellationsList.add(constellation);
				}
				Log.d("algebra western constellations list:",
						chineseConstellationsList.size() + "");
			} catch (Exception e) {
				Log.d("algebra exception", "Exception Chinese");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Modes 0 and 2 zero starOperator's heading and pitch and let it update its rotation matrix;
	 * any other mode stops those updates, so the sky stays as the caller positions it.
	 */
	public void setViewMode(int input) {
		viewMode = input;
		if (viewMode == 0 || viewMode == 2) {
			starOperator.CurrentAngle = 0f;
			starOperator.CurrentHeading = 0f;
			starOperator.UpdateRotationMatrix = true;
		} else {
			starOperator.UpdateRotationMatrix = false;
		}
	}

	/**
	 * Acts only on a real change. Only constellations are updated here, each getting the new flag
	 * and having its texture deleted; stars, planets, lines and markers keep the night mode they
	 * were built with in loadObjects.
	 */
	public void setNightVisionMode(boolean input) {
		if (input != nightVisionMode) {
			nightVisionMode = input;
			for (int i = 0; i < westernConstellationsList.size(); i++) {
				westernConstellationsList.get(i).nightVisionMode = nightVisionMode;
				westernConstellationsList.get(i).deleteTexture();
			}
			for (int i = 0; i < chineseConstellationsList.size(); i++) {
				chineseConstellationsList.get(i).nightVisionMode = nightVisionMode;
				chineseConstellationsList.get(i).deleteTexture();
			}
		}
	}

	/**
	 * Detaches every constellation's name label and button, in both sets, from mainLayout.
	 */
	public void cleanUpLabelAndButton() {
		for (int i = 0; i < westernConstellationsList.size(); i++) {
			ParentActivity.mainLayout
					.removeView(westernConstellationsList.get(i).nameLabel);
			ParentActivity.mainLayout
					.removeView(westernConstellationsList.get(i).nameButton);
		}
		for (int i = 0; i < chineseConstellationsList.size(); i++) {
			ParentActivity.mainLayout
					.removeView(chineseConstellationsList.get(i).nameLabel);
			ParentActivity.mainLayout
					.removeView(chineseConstellationsList.get(i).nameButton);
		}
	}

	/**
	 * Sets the compass label texts again from string resources, so they follow the current locale;
	 * the index order must match the N, E, S, W order created in loadObjects.
	 */
	public void setupLanguage() {
		for (int i = 0; i < directionList.size(); i++) {
			TextView directionLabel = (TextView) directionList.get(i).get(
					"label");
			switch (i) {
			case 0:
				directionLabel.setText(R.string.N);
				break;
			case 1:
				directionLabel.setText(R.string.E);
				break;
			case 2:
				directionLabel.setText(R.string.S);
				break;
			case 3:
				directionLabel.setText(R.string.W);
				break;
			}
		}
	}
}
