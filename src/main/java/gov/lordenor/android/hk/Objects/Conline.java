/*
 * Holds one line segment as two endpoints with one RGBA color per endpoint, copies them into a GL
 * array buffer and draws them as a single GL line. bindBuffer packs the two public arrays into one
 * interleaved buffer and stores its id in bufferId. renderInScene then points the position and
 * color attributes at that buffer. So bindBuffer has to run, with a GL context current, before
 * rendering, and again after either array changes.
 */
package gov.lordenor.android.hk.Objects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Conline {
	/**
	 * Two endpoints with three floats each (x, y, z); renderInScene draws just the first two
	 * vertices.
	 */
	public float[] aryVertices={0,0,0,	//A
								0,0,0};	//B
    /**
     * Four floats (RGBA) per endpoint, matched to aryVertices by vertex index; the defaults are
     * opaque white.
     */
    public float[] aryColors={1,1,1,1,	//A
    						  1,1,1,1};	//B
    private FloatBuffer vertexBuffer;    
    private int bufferId;
    private static final int POSITION_DATA_SIZE = 3;
    private static final int COLOR_DATA_SIZE = 4;
    private static final int BYTES_PER_FLOAT = 4;
    
    public void bindBuffer(int mPositionHandle,int mColorHandle){
        // interleave position (3 floats) and color (4 floats) per vertex
        float[] aryCombined = new float[aryVertices.length + aryColors.length];
        // The vertex count comes from the positions alone: with the defaults 6/3 = 2. aryColors
        // must hold 4 floats for each of those vertices, or the color loop reads past its end.
        int numOfVertices = aryVertices.length/POSITION_DATA_SIZE;
        for (int i=0;i < numOfVertices;i++){
            for (int j=0;j<POSITION_DATA_SIZE;j++){
                // Each vertex takes 7 floats (3 position + 4 color). Vertex 1 starts at index 7,
                // its color fills 10..13, and the 14 slots are filled.
                aryCombined[i*7 + j]=aryVertices[i*POSITION_DATA_SIZE + j];
            }
            for (int j=0;j<COLOR_DATA_SIZE;j++){
                aryCombined[i*7 + POSITION_DATA_SIZE + j]=aryColors[i*COLOR_DATA_SIZE + j];
            }
        }
        //bind buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(aryCombined.length * BYTES_PER_FLOAT);
        // GL reads the data from native memory, so the buffer must be direct and in native byte
        // order.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(aryCombined);
        // Rewind so glBufferData reads from the first float, not from the end position left by
        // put.
        vertexBuffer.position(0);
        //combined
        int[] buffersCombined = new int[1];
        // Frees the buffer of an earlier call; bufferId 0, before the first, is ignored.
        GLES20.glDeleteBuffers(1, new int[] {bufferId}, 0);
        GLES20.glGenBuffers(1, buffersCombined, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffersCombined[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * BYTES_PER_FLOAT, vertexBuffer, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves the array-buffer target clear for other drawing; renderInScene finds
        // the buffer again through bufferId.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        this.bufferId=buffersCombined[0];
        return;
    }
    
    public void renderInScene(GL10 gl,int mPositionHandle,int mColorHandle){
        //render
        int strideBytes = 7 * BYTES_PER_FLOAT;
        int positionOffset = 0;
        int colorOffset = POSITION_DATA_SIZE * BYTES_PER_FLOAT;
        
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        // Set position
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE,
                GLES20.GL_FLOAT, false,
                strideBytes, positionOffset);
        // Set color
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, COLOR_DATA_SIZE,
                GLES20.GL_FLOAT, false,
                strideBytes, colorOffset);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        
        return;
    }
}
