/*
 * Wraps a JCodec encoder so camera code can pass raw NV21 preview bytes and get one H.264 slice
 * back for each frame. The constructor encodes a blank picture with a second encoder that has the
 * same settings, only to capture SPS and PPS. compressFrame copies each frame into one reused
 * Picture, encodes it into one reused output buffer and copies the slice out. picture, out and
 * h264Buff are reused across calls, so a caller must use h264Buff before the next compressFrame,
 * and calls must not overlap.
 */
package com.dradatra.androidcamera;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * H.264 Baseline encoder for NV21 preview frames, on JCodec. sps and pps hold one NAL unit each,
 * and after compressFrame h264Buff holds the frame's one slice NAL unit (buffSize bytes); none of
 * them carries a start code. Key frames recur every keyInterval frames and start with 0x65.
 */
public class H264Encoder
{
	public byte[] sps;
	public byte[] pps;
	public byte[] h264Buff;
	public int buffSize;
	private org.jcodec.codecs.h264.H264Encoder encoder;
	private Picture picture;
	private ByteBuffer out;
	private int width;
	private int height;

	public H264Encoder(int width, int height, int fps)
	{
		this.width = width;
		this.height = height;
		encoder = org.jcodec.codecs.h264.H264Encoder.createH264Encoder();
		// One key frame every two seconds.
		encoder.setKeyInterval(fps * 2);
		picture = Picture.create(width, height, ColorSpace.YUV420J);
		// width*height*3 bytes is twice the 1.5 bytes per pixel of a 4:2:0 frame, as room for the
		// coded output; 640x480 gives 921600 bytes.
		out = ByteBuffer.allocate(width * height * 3);
		h264Buff = new byte[width * height * 3];
		// A throwaway encoder codes a blank frame to get the parameter sets this one will use; the
		// key interval sets the width of frame_num in them, so it is the same.
		org.jcodec.codecs.h264.H264Encoder head = org.jcodec.codecs.h264.H264Encoder.createH264Encoder();
		head.setKeyInterval(fps * 2);
		ByteBuffer first = head.encodeFrame(picture, ByteBuffer.allocate(width * height * 3)).getData();
		for (ByteBuffer nal : H264Utils.splitFrame(first))
		{
			// The low five bits of the NAL header byte are nal_unit_type, where 7 is SPS and 8 is
			// PPS.
			int type = nal.get(nal.position()) & 0x1f;
			if (type == 7)
			{
				sps = toArray(nal);
			}
			else if (type == 8)
			{
				pps = toArray(nal);
			}
		}
	}

	private static byte[] toArray(ByteBuffer nal)
	{
		byte[] b = new byte[nal.remaining()];
		// Reading through a duplicate leaves the source buffer's position unchanged.
		nal.duplicate().get(b);
		return b;
	}

	/**
	 * data is an NV21 frame: the Y plane, then V and U interleaved at half size.
	 */
	public void compressFrame(byte[] data)
	{
		// Reset first, so a frame that yields no slice leaves buffSize at 0.
		buffSize = 0;
		byte[][] planes = picture.getData();
		int ySize = width * height;
		// JCodec keeps samples as signed bytes centred on 0.
		for (int i = 0; i < ySize; i++)
		{
			// Example: luma 200 is stored as 72, and 0 as -128.
			planes[0][i] = (byte) ((data[i] & 0xff) - 128);
		}
		// There is one chroma sample per 2x2 pixel block, so 640x480 gives 76800 per plane, read
		// as byte pairs starting at offset ySize.
		int cSize = ySize / 4;
		for (int i = 0; i < cSize; i++)
		{
			// NV21 puts V before U, so even offsets fill plane 2 (V) and odd offsets fill plane 1
			// (U).
			planes[2][i] = (byte) ((data[ySize + 2 * i] & 0xff) - 128);
			planes[1][i] = (byte) ((data[ySize + 2 * i + 1] & 0xff) - 128);
		}
		// clear resets the position, so encodeFrame writes from the start of the reused buffer.
		out.clear();
		List<ByteBuffer> nals = H264Utils.splitFrame(encoder.encodeFrame(picture, out).getData());
		for (ByteBuffer nal : nals)
		{
			int type = nal.get(nal.position()) & 0x1f;
			// SPS and PPS are sent and saved from the fields; only the slice is handed on.
			if (type == 1 || type == 5)
			{
				buffSize = nal.remaining();
				nal.duplicate().get(h264Buff, 0, buffSize);
				// Slices are reference pictures: nal_ref_idc 3, so an IDR starts with 0x65.
				h264Buff[0] = (byte) (0x60 | type);
			}
		}
	}
}
