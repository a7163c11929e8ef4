/*
 * Packs a list of coloured points into one GL vertex buffer and draws them as a single closed
 * outline. Callers fill aryVertices and aryColors, call bindBuffer with a current GL context, then
 * call renderInScene each frame; list edits reach the buffer only when bindBuffer runs again.
 */
package gov.lordenor.android.hk.Objects;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Grid {
	/**
	 * Parallel lists: entry v of each gives the position (3 floats) and RGBA colour (4 floats) of
	 * vertex v; aryColors needs at least as many entries as aryVertices.
	 */
	public ArrayList<float []> aryVertices = new ArrayList<float []>();
	public ArrayList<float []> aryColors = new ArrayList<float []>();
	private FloatBuffer vertexBuffer;
	private int bufferId;
	private static final int BYTES_PER_FLOAT = 4;
	private static final int POSITION_DATA_SIZE = 3;
	private static final int COLOR_DATA_SIZE = 4;
	
	public void bindBuffer(int mPositionHandle, int mColorHandle) {
		float[] aryCombined;
		int numOfVertices;
		// Seven floats per vertex, position then colour; 4 vertices give 28 floats.
		aryCombined = new float[POSITION_DATA_SIZE * aryVertices.size() + COLOR_DATA_SIZE * aryColors.size()];
		numOfVertices = aryVertices.size();
		for (int v = 0; v < numOfVertices;v++) {
			for (int f = 0; f < POSITION_DATA_SIZE;f++) {
				aryCombined[v * (POSITION_DATA_SIZE + COLOR_DATA_SIZE) + f] = aryVertices.get(v)[f];
			}	
			for (int f = 0; f < COLOR_DATA_SIZE;f++) {
				aryCombined[v * (POSITION_DATA_SIZE + COLOR_DATA_SIZE) + POSITION_DATA_SIZE + f] = aryColors.get(v)[f];
			}	
		}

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
	public void renderInScene(GL10 gl, int mPositionHandle, int mColorHandle) {
		glBindBuffer(GL_ARRAY_BUFFER, bufferId);
		int stride = (POSITION_DATA_SIZE + COLOR_DATA_SIZE) * BYTES_PER_FLOAT;
		
		glEnableVertexAttribArray(mPositionHandle);
		glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GL_FLOAT, false, 
				stride, 0);
		glEnableVertexAttribArray(mColorHandle);
		glVertexAttribPointer(mColorHandle, COLOR_DATA_SIZE, GL_FLOAT, false, 
				stride, POSITION_DATA_SIZE * BYTES_PER_FLOAT);
		
		// GL_LINE_LOOP adds a segment from the last vertex back to the first, so 4 corners draw 4
		// edges.
		glDrawArrays(GL_LINE_LOOP, 0, this.aryVertices.size());
		glBindBuffer(GL_ARRAY_BUFFER, 0);
	}
}
