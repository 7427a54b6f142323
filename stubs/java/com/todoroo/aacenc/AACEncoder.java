// Stand-in for the native AAC encoder library: hands the PCM on to ffmpeg, which writes the ADTS
// AAC file.
package com.todoroo.aacenc;

import java.io.IOException;
import java.io.OutputStream;

public class AACEncoder
{
	private static Process ffmpeg;
	private static OutputStream pcm;

	public void init(int bitrate, int channels, int sampleRate, int bitsPerSample, String outputFile)
	{
		if (bitsPerSample != 16)
		{
			throw new IllegalArgumentException("bitsPerSample must be 16");
		}
		try
		{
			ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "s16le", "-ar", "" + sampleRate,
					"-ac", "" + channels, "-i", "-", "-c:a", "aac", "-b:a", "" + bitrate, "-f", "adts", outputFile)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			pcm = ffmpeg.getOutputStream();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void encode(byte[] data)
	{
		try
		{
			pcm.write(data);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void uninit()
	{
		try
		{
			pcm.close();
			ffmpeg.waitFor();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
