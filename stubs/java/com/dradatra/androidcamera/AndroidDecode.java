// Stand-in for the talk-back voice codec (a native library the app loaded; not available here).
// A plain lossy codec of the same frame sizes: 640 bytes of 16 kHz PCM16 become 40 bytes (the
// mean of each 4 samples as a 4-bit sign and power-of-two level) and 40 bytes become 640 again.
package com.dradatra.androidcamera;

public class AndroidDecode
{
	public byte[] setFrame(byte[] frame, int len)
	{
		byte[] out = new byte[40];
		for (int i = 0; i < 80; i++)
		{
			int sum = 0;
			for (int k = 0; k < 4; k++)
			{
				int p = (i * 4 + k) * 2;
				sum += (short) ((frame[p] & 0xff) | (frame[p + 1] << 8));
			}
			int s = sum / 4;
			int m = 0;
			while (m < 7 && Math.abs(s) >= (3 << (6 + m)))
			{
				m++;
			}
			int code = (s < 0 ? 8 : 0) | m;
			out[i / 2] |= (byte) (i % 2 == 0 ? code : code << 4);
		}
		return out;
	}

	public byte[] getFrame(byte[] frame, int len)
	{
		byte[] out = new byte[640];
		for (int i = 0; i < 80; i++)
		{
			int code = (i % 2 == 0 ? frame[i / 2] : frame[i / 2] >> 4) & 0xf;
			int m = code & 7;
			int s = m == 0 ? 0 : 1 << (7 + m);
			if ((code & 8) != 0)
			{
				s = -s;
			}
			for (int k = 0; k < 4; k++)
			{
				int p = (i * 4 + k) * 2;
				out[p] = (byte) s;
				out[p + 1] = (byte) (s >> 8);
			}
		}
		return out;
	}
}
