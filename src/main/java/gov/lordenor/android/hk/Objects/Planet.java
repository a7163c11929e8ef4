/*
 * Draws one sky object (sun, moon or planet) as a textured quad placed 10 units from the origin
 * and turned to its ra/dec, and keeps a tap button and a name label over it on screen. bindBuffer
 * bakes the four vertices into a GL buffer, which renderInScene draws and deleteBuffer frees; all
 * three need the GL context to be current. Each frame,
 * calculateScreenVectorForModelAndProjectionMatrix projects the same centre point to move the
 * button and label in the activity's mainLayout, or to detach them. addButtonListener and
 * updateLanguage choose English or zhTW text from the activity's locale.
 */
package gov.lordenor.android.hk.Objects;

import android.content.Context;
import android.graphics.Color;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.Utilities.LanguageManager;

import gov.lordenor.android.hk.Common.StarOperator;
import gov.lordenor.android.hk.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.*;

public class Planet {
    /**
     * Each vertex holds 3 position, 3 normal and 2 texture floats, which is 8 floats or 32 bytes;
     * bindBuffer and renderInScene both rely on this layout.
     */
    private static final int POSITION_DATA_SIZE = 3;
    private static final int NORMAL_DATA_SIZE = 3;
    private static final int TEXTURE_DATA_SIZE = 2;
    private static final int BYTES_PER_FLOAT = 4;
    /**
     * Texture coordinates in PlanetTextureCoor are pixel positions divided by this 1024x512 sheet
     * size, giving values from 0 to 1.
     */
    private static final float GlobalTextureWidth = 1024.0f;
    private static final float GlobalTextureHeight = 512.0f;
    /**
     * The moon uses a separate strip 2048 wide and 64 high, and bindBuffer picks a 50x50 cell from
     * it by phase.
     */
    private static final float MoonPhasesTextureWidth = 2048.0f;
    private static final float MoonPhasesTextureHeight = 64.0f;
    private static final float PlanetSize = 1.0f;
    /**
     * The sun's quad uses this as a half-width, giving a 4x2 quad, while other objects use
     * PlanetSize as a full side.
     */
    private static final float SunSize = 2.0f;
    /**
     * Object indices; bindBuffer uses them to pick the quad shape and, multiplied by 4, as the
     * first row in PlanetTextureCoor.
     */
    public static final int PlanetSun = 0;
    public static final int PlanetMoon = 1;
    public static final int PlanetMercury = 2;
    public static final int PlanetVenus = 3;
    public static final int PlanetMars = 4;
    public static final int PlanetJupiter = 5;
    public static final int PlanetSaturn = 6;
    public static final int PlanetUranus = 7;
    public static final int PlanetNeptune = 8;
    public static final int PlanetPluto = 9;
    /**
     * Every quad lies on the plane z = -10 before rotation, and normals are positions divided by
     * minus this value.
     */
    private static final float PlanetDistance = 10.0f;
    private float[] vertex = {0.0f, 0.0f, 0.0f, 0.0f};
    public boolean isNightMode = false;
    /**
     * -1 means no texture is set, and renderInScene draws nothing until one is assigned.
     */
    public int mTextureDataHandle = -1;
    /**
     * Clip-space results reused each frame: screenVector for the object's centre, cScreenVector
     * for the label point offset by 2 degrees.
     */
    private float[] screenVector = new float[4];
    private float[] cScreenVector = new float[4];
    /**
     * Index from the constants above; it selects the quad shape, the texture rows, the dialog key
     * and the label id.
     */
    public int planet;
    public MainActivity currentContext;
    /**
     * Four corner coordinates per object, in the vertex order bottom-left, bottom-right, top-left,
     * top-right, indexed by planet * 4 + corner. For example, Mars (4) uses rows 16 to 19, the
     * 200x200 cell from x 400 to 600 and y 0 to 200. The moon's rows are never read, because
     * bindBuffer computes the moon's coordinates from the phase.
     */
    private static final float[][] PlanetTextureCoor = {
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {0.0f / MoonPhasesTextureWidth, 0.0f / MoonPhasesTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {200.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {200.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {200.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {200.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {400.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {1024.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {1024.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {800.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {600.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {800.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {800.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {1024.0f / GlobalTextureWidth, 200.0f / GlobalTextureHeight},
            {800.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {1024.0f / GlobalTextureWidth, 400.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
            {0.0f / GlobalTextureWidth, 0.0f / GlobalTextureHeight},
    };
    private FloatBuffer vertexBuffer;
    /**
     * GL buffer name set by bindBuffer, bound by renderInScene and freed by deleteBuffer.
     */
    private int bufferId;
    /**
     * Multiplied by 15 before use as a rotation in degrees, so 24 units make a full turn about the
     * y axis.
     */
    public float ra;
    /**
     * Used directly as degrees of tilt about the x axis; a value of 90 moves the point (0,0,-10)
     * to (0,10,0).
     */
    public float dec;
    public Button nameButton;
    public TextView nameLabel;
    public String nameZhTW;
    public String nameEn;
    public String descriptionZhTW;
    public String descriptionEn;
    private String textureName;

    /**
     * Call only once nameButton exists. On a tap it opens the star dialog with the English texts
     * when the locale equals LanguageManager.ENG, and with the zhTW texts for any other locale.
     */
    public void addButtonListener() {
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Locale loc = currentContext.lMgr.getLocale();
                if(loc.equals(LanguageManager.ENG))
                {
                    // The key suffix is one-based, so the sun (0) gives planet_en_1.
                    currentContext.showStarDialog(nameEn, descriptionEn, "planet_en_" + (planet + 1));
                }
                else
                {
                    currentContext.showStarDialog(nameZhTW, descriptionZhTW, "planet_zh_TW_" + (planet + 1));
                }
            }
        });
    }

    /**
     * Fills one 32-float array with the four corners and uploads it as a static GL array buffer.
     * Run it on the GL thread, after ra, dec, planet and, for the moon, starOperator.MoonPhase are
     * set, because all of these are baked into the buffer.
     */
    public void bindBuffer(StarOperator starOperator) {
        float[] aryData = new float[POSITION_DATA_SIZE * 4 + NORMAL_DATA_SIZE * 4 + TEXTURE_DATA_SIZE * 4];
        // Corners go in the order bottom-left, bottom-right, top-left, top-right, so four vertices
        // form the quad as a triangle strip.
        for (int i = 0; i < 4; i++) {
            float[] vector = {0.0f, 0.0f, 0.0f, 1.0f};
            float size = PlanetSize;
            // The sun's quad is 4 wide and 2 high, centred on the z axis.
            if(planet == PlanetSun) {
                size = SunSize;
                switch (i) {
                    case 0:
                        vector[0] = -size;
                        vector[1] = -size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 1:
                        vector[0] = size;
                        vector[1] = -size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 2:
                        vector[0] = -size;
                        vector[1] = size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 3:
                        vector[0] = size;
                        vector[1] = size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                }
            }
            else if (planet == PlanetSaturn)
            {
                // Saturn's quad is 2 wide and 1 high, matching its wider texture cell from x 600
                // to 1024.
                size = PlanetSize * 2f;
                switch (i) {
                    case 0:
                        vector[0] = -size / 2f;
                        vector[1] = -size / 4f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 1:
                        vector[0] = size / 2f;
                        vector[1] = -size / 4f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 2:
                        vector[0] = -size / 2f;
                        vector[1] = size / 4f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 3:
                        vector[0] = size / 2f;
                        vector[1] = size / 4f;
                        vector[2] = -PlanetDistance;
                        break;
                }
            }
            else {
                // Every other object gets a 1x1 square.
                switch (i) {
                    case 0:
                        vector[0] = -size / 2f;
                        vector[1] = -size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 1:
                        vector[0] = size / 2f;
                        vector[1] = -size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 2:
                        vector[0] = -size / 2f;
                        vector[1] = size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                    case 3:
                        vector[0] = size / 2f;
                        vector[1] = size / 2f;
                        vector[2] = -PlanetDistance;
                        break;
                }
            }

            float[] starMatrix = new float[16];
            Matrix.setIdentityM(starMatrix, 0);
            // rotateM post-multiplies, so the vector is first tilted by dec about x and then
            // turned by ra about y.
            Matrix.rotateM(starMatrix, 0, ra * 15f, 0f, 1f, 0f);
            Matrix.rotateM(starMatrix, 0, dec, 1f, 0f, 0f);

            float[] resultVector = new float[4];
            Matrix.multiplyMV(resultVector, 0, starMatrix, 0, vector, 0);
            aryData[i * 8] = resultVector[0];
            aryData[i * 8 + 1] = resultVector[1];
            aryData[i * 8 + 2] = resultVector[2];
            // Normals are the rotated position divided by -10, so they point back towards the
            // origin; a normal has length 1 only at the centre, and at a corner of the 1x1 square
            // it is about 1.0025.
            aryData[i * 8 + 3] = resultVector[0] / -PlanetDistance;
            aryData[i * 8 + 4] = resultVector[1] / -PlanetDistance;
            aryData[i * 8 + 5] = resultVector[2] / -PlanetDistance;

            if (planet == PlanetMoon)
            {
                // The phase is rounded to a whole cell index. For a phase of 3.4 the cell is 3,
                // giving u from 150/2048 to 200/2048 and v from 0 to 50/64.
                float moonPhase = Math.round(starOperator.MoonPhase);
                float[][] MoonTextureCoor = {
                        {50 * moonPhase / MoonPhasesTextureWidth, 0.0f / MoonPhasesTextureHeight},
                        {50 * (1f+moonPhase) / MoonPhasesTextureWidth, 0.0f / MoonPhasesTextureHeight},
                        {50 * moonPhase / MoonPhasesTextureWidth, 50.0f / MoonPhasesTextureHeight},
                        {50 * (1f+moonPhase) / MoonPhasesTextureWidth, 50.0f / MoonPhasesTextureHeight}
                };
                aryData[i * 8 + 6] = MoonTextureCoor[i][0];
                aryData[i * 8 + 7] = MoonTextureCoor[i][1];
            }
            else
            {
                aryData[i * 8 + 6] = PlanetTextureCoor[(planet * 4) + i][0];
                aryData[i * 8 + 7] = PlanetTextureCoor[(planet * 4) + i][1];
            }


        }
        // glBufferData reads from a direct buffer in native byte order, so the array is copied
        // into one first.
        final ByteBuffer bb = ByteBuffer.allocateDirect(aryData.length * BYTES_PER_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(aryData);
        // Rewinding to 0 makes glBufferData read from the first float.
        vertexBuffer.position(0);
        final int[] buffers = new int[1];
        glGenBuffers(buffers.length, buffers, 0);
        glBindBuffer(GL_ARRAY_BUFFER, buffers[0]);
        // The size is 32 floats times 4 bytes, which is 128 bytes.
        glBufferData(GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GL_STATIC_DRAW);
        // Unbinding leaves no array buffer bound, so attribute pointers set up elsewhere are not
        // taken as offsets into this one.
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        bufferId = buffers[0];
    }

    /**
     * Frees the buffer made by bindBuffer; the same GL context must be current.
     */
    public void deleteBuffer() {
        int[] buffer = {bufferId};
        glDeleteBuffers(1, buffer, 0);
    }

    /**
     * Sets the label text and the button's accessibility description, using English only when the
     * locale equals LanguageManager.ENG.
     */
    public void updateLanguage()
    {
        Locale loc = currentContext.lMgr.getLocale();
        if(loc.equals(LanguageManager.ENG))
        {
            nameLabel.setText(nameEn);
            nameButton.setContentDescription(nameEn);
        }
        else
        {
            nameLabel.setText(nameZhTW);
            nameButton.setContentDescription(nameZhTW);
        }
    }

    /**
     * Called each frame with the model-view-projection matrix. It places the button on the
     * object's centre and the label slightly off it, adds each view to mainLayout at index 2 when
     * it comes into view, and removes it when it leaves.
     */
    public void calculateScreenVectorForModelAndProjectionMatrix(float[] mMVPMatrix, DisplayMetrics dm, DisplayMetrics rdm, float tuneHeight) {
        float[] vector = {0.0f, 0.0f, 0.0f, 1.0f};
        float[] starMatrix = new float[16];

        // The point at PlanetDistance is the quad's centre.
        vector[2] = -PlanetDistance;

        Matrix.setIdentityM(starMatrix, 0);
        Matrix.rotateM(starMatrix, 0, ra * 15f, 0f, 1f, 0f);
        Matrix.rotateM(starMatrix, 0, dec, 1f, 0f, 0f);
        Matrix.multiplyMV(vector, 0, starMatrix, 0, vector, 0);

        // screenVector holds clip coordinates; dividing x and y by w below gives normalised device
        // coordinates from -1 to 1.
        Matrix.multiplyMV(screenVector, 0, mMVPMatrix, 0, vector, 0);

        vector[0] = 0.0f;
        vector[1] = 0.0f;
        vector[2] = -PlanetDistance;

        Matrix.setIdentityM(starMatrix, 0);
        // The label point is the centre turned 2 more degrees in each angle, so the text sits
        // beside the object rather than on it.
        Matrix.rotateM(starMatrix, 0, ra * 15f + 2f, 0f, 1f, 0f);
        Matrix.rotateM(starMatrix, 0, dec + 2f, 1f, 0f, 0f);
        Matrix.multiplyMV(vector, 0, starMatrix, 0, vector, 0);

        Matrix.multiplyMV(cScreenVector, 0, mMVPMatrix, 0, vector, 0);
        // Counted as visible when x and y lie within 1.2 in normalised coordinates, a margin of
        // 20% past each edge, and clip z is positive.
        if(Math.abs(screenVector[0] / screenVector[3]) < 1.2 && Math.abs(screenVector[1] / screenVector[3]) < 1.2 && screenVector[2] > 0.0)
        {
            // Device x maps to pixels as (1 + x) * width / 2, minus half of the 150-pixel button;
            // at x 0 on a screen 1080 pixels wide the left edge is 540 - 75 = 465.
            nameButton.setX(((1.0f + (screenVector[0] / screenVector[3])) * dm.widthPixels / 2.0f) - nameButton.getLayoutParams().width / 2);
            // Y is flipped because device y grows upward and view y grows downward. It is scaled
            // by rdm's height, shifted by dm minus rdm height and raised by tuneHeight. With y 0,
            // rdm height 2340, dm height 2200 and tuneHeight 0, the top edge is 1170 - 75 - 2340 +
            // 2200 = 955.
            nameButton.setY(((1.0f - (screenVector[1] / screenVector[3])) * rdm.heightPixels / 2.0f) - nameButton.getLayoutParams().height / 2 - rdm.heightPixels + dm.heightPixels - tuneHeight);
            // The parent check keeps the view from being added twice, which Android rejects with
            // an exception.
            if (nameButton.getParent() == null)
            {
                currentContext.mainLayout.addView(nameButton, 2);
            }
        } else {
            if (nameButton.getParent() != null)
            {
                currentContext.mainLayout.removeView(nameButton);
            }
        }

        if(Math.abs(cScreenVector[0] / cScreenVector[3]) < 1.2 && Math.abs(cScreenVector[1] / cScreenVector[3]) < 1.2 && cScreenVector[2] > 0.0)
        {
            nameLabel.setId(planet);
            if(isNightMode)
            {
                nameLabel.setTextColor(Color.rgb(255, 0, 0));
            }
            else
            {
                nameLabel.setTextColor(Color.rgb(255, 255, 255));
            }
            // getWidth and getHeight give the laid-out size, which is 0 before the label's first
            // layout, so until then the label is not offset by half its size.
            nameLabel.setX(((1.0f + (cScreenVector[0] / cScreenVector[3])) * dm.widthPixels / 2.0f) - nameLabel.getWidth() / 2);
            nameLabel.setY(((1.0f - (cScreenVector[1] / cScreenVector[3])) * rdm.heightPixels / 2.0f) - nameLabel.getHeight() / 2 - rdm.heightPixels + dm.heightPixels - tuneHeight);
            // The text is refreshed on each frame the label is shown, so a language change appears
            // without rebuilding any views.
            updateLanguage();
            if (nameLabel.getParent() == null)
            {
                currentContext.mainLayout.addView(nameLabel, 2);
            }
        } else {
            if (nameLabel.getParent() != null)
            {
                currentContext.mainLayout.removeView(nameLabel);
            }
        }
    }

    /**
     * Draws the quad from bufferId as a 4-vertex triangle strip, and only when a texture handle is
     * set; bindBuffer must have run first.
     */
    public void renderInScene(GL10 gl, Context context, int mPositionHandle, int mColorHandle, int mNormalHandle, int mTextureUniformHandle, int mTextureCoordinateHandle) {
        if (mTextureDataHandle != -1) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, mTextureDataHandle);
            // The sampler reads from texture unit 0, where the texture was just bound
            glUniform1i(mTextureUniformHandle, 0);

            // The stride is 8 floats, or 32 bytes; normals start at byte 12 and texture
            // coordinates at byte 24.
            int stride = (POSITION_DATA_SIZE + NORMAL_DATA_SIZE + TEXTURE_DATA_SIZE) * BYTES_PER_FLOAT;
            glBindBuffer(GL_ARRAY_BUFFER, bufferId);

            glEnableVertexAttribArray(mPositionHandle);
            glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GL_FLOAT, false,
                    stride, 0);

            glEnableVertexAttribArray(mNormalHandle);
            glVertexAttribPointer(mNormalHandle, NORMAL_DATA_SIZE, GL_FLOAT, false,
                    stride, POSITION_DATA_SIZE * BYTES_PER_FLOAT);

            glEnableVertexAttribArray(mTextureCoordinateHandle);
            glVertexAttribPointer(mTextureCoordinateHandle, TEXTURE_DATA_SIZE, GL_FLOAT, false,
                    stride, (POSITION_DATA_SIZE + NORMAL_DATA_SIZE) * BYTES_PER_FLOAT);
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
            glBindBuffer(GL_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Builds the label and a transparent 150x150 button that acts as an invisible tap area over
     * the object. The object defaults to the moon, with ra and dec at 0, until the caller sets
     * them.
     */
    public Planet(MainActivity context) {
        currentContext = context;
        nameLabel = new TextView(currentContext);
        nameLabel.setTextColor(Color.rgb(255, 255, 255));
        nameButton = new Button(currentContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (150, 150);
        nameButton.setBackgroundColor(Color.TRANSPARENT);
        nameButton.setLayoutParams(params);
        textureName = "";
        ra = 0.0f;
        dec = 0.0f;
        planet = PlanetMoon;

    }
}
