/*
 * Streams a file as an OkHttp request body and reports upload progress as a whole percentage. The
 * file length is read once, at construction, and serves both as the advertised content length and
 * as the divisor for progress. writeTo copies the file in 4096-byte reads, flushing and notifying
 * the UploadObserver after each one.
 */
package com.belvofen.fulcrum.api;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingRequestBody extends RequestBody
{
	private static final int SEGMENT_SIZE = 4096;
	private final File mFile;
	private final long mFileLength;
	private final UploadObserver mListener;
	private final MediaType mMediaType;

	public CountingRequestBody(String mediaType, File file, UploadObserver listener)
	{
		mMediaType = MediaType.parse(mediaType);
		mFile = file;
		mFileLength = mFile.length();
		mListener = listener;
	}

	@Override
	public long contentLength()
	{
		return mFileLength;
	}

	@Override
	public MediaType contentType()
	{
		return mMediaType;
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException
	{
		Source source = null;
		try
		{
			source = Okio.source(mFile);

			long total = 0;
			// A float divisor keeps total/length fractional: a 10000-byte file reports 40, 81,
			// then 100 after reads of 4096, 4096 and 1808 bytes. An empty file makes no progress
			// call at all.
			float length = mFileLength;
			for (long read; (read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1; )
			{
				total += read;
				// Flushing each segment pushes it on before reporting, so progress reflects data
				// handed downstream rather than data only sitting in the buffer.
				sink.flush();
				mListener.onUploadProgress((int)((total / length) * 100));
			}
		}
		finally
		{
			// Close errors are ignored so they cannot replace an exception thrown while copying.
			if (source != null)
			{
				try
				{
					source.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	public interface UploadObserver
	{
		void onUploadProgress(int percentage);
	}
}
