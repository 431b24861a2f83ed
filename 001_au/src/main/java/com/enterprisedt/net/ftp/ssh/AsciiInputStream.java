package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Subclass of <code>AbstractSFTPInputStream</code> for ASCII transfers.
 * <p>
 * Note that restarting not supported for ASCII
 */
class AsciiInputStream extends AbstractSFTPInputStream
{
	/**
	 * The system line separator - used for converting line-endings from the end
	 * of the host implementation to the client implementation.
	 */
	private final static byte[] lineSeparator = System.getProperty(
			"line.separator").getBytes();

	/**
	 * The end-of-line characters that the remote host uses
	 */
	private final byte[] remoteEol;

	/**
	 * Holding area for next chunk (i.e. after line separators have been
	 * translated)
	 */
	private byte[] chunk;

	/**
	 * The area within <code>chunk</code> that has been delivered
	 */
	private int chunkPos = 0;

	/**
	 * Length of valid data in <code>chunk</code>
	 */
	private int chunkLen = 0;

	/**
	 * Buffer to hold bytes read from the input stream in non-translated form
	 */
	private byte[] readBuf;

	/**
	 * The number of bytes in <code>eolBuf</code> that have been successfully
	 * matched when comparing with <code>remoteEol</code>.
	 */
	private int eolMatched = 0;

	/**
	 * Buffer to hold line termination bytes
	 */
	private byte[] eolBuf;

	/**
	 * Buffer of bytes for this chunk
	 */
	private ByteArrayOutputStream buffer;

	/**
	 * Constructor
	 * 
	 * @param client
	 *            client this stream is associated with
	 * @param remoteFilename
	 *            remote file to open and read
	 * @throws IOException
	 * @throws FTPException
	 */
	public AsciiInputStream(SSHFTPClient client, String remoteFilename)
			throws IOException, FTPException
	{
		this(client, remoteFilename, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param client
	 *            client this stream is associated with
	 * @param remoteFilename
	 *            remote file to open and read
	 * @param offset
	 *            It isn't possible to resume with ASCII mode file transfers
	 * @throws IOException
	 * @throws FTPException
	 */
	public AsciiInputStream(SSHFTPClient client, String remoteFilename,
			long offset) throws IOException, FTPException
	{
		super(client, remoteFilename);
		// The remote line ending comes from whatever the client detected. eolBuf only needs to
		// hold a partial match of it.
		this.remoteEol = client.getDetectedRemoteEOL().getBytes();
		this.eolBuf = new byte[remoteEol.length];
		this.readBuf = new byte[client.getTransferBufferSize()];
		this.buffer = new ByteArrayOutputStream(client.getTransferBufferSize());

		// A positive offset is rejected, because restarting is not supported for ASCII.
		if (offset > 0)
		{
			throw new FTPException("Offset for ASCII transfers must be 0");
		}
	}

	/**
	 * Overriding to do first read, to trigger actual start of transfer
	 * 
	 * @throws IOException
	 * @see com.enterprisedt.net.ftp.ssh.AbstractSFTPInputStream#start()
	 */
	protected void start() throws IOException
	{
		super.start();
		// Translating the first chunk here lets read() treat a null chunk as end of stream from
		// the very first call.
		chunk = translateNextChunk();
	}

	/**
	 * Removes the remote host's end-of-line and replaces with the client host's
	 * implementation.
	 * 
	 * @return a chunk of translated bytes
	 */
	private byte[] translateNextChunk() throws IOException
	{
		// The read position is reset before any return, so every new chunk is delivered from its
		// start.
		chunkPos = 0;

		if (client.isTransferCancelled())
		{
			return null;
		}

		buffer.reset();

		int bytesRead = in.read(readBuf, 0, readBuf.length);

		// In the case where no bytes remain but we have some partially matched
		// EOL
		// text, we need to copy it directly into the buffer.
		if (bytesRead < 0)
		{
			// If the data ends partway through a line ending, the held bytes are passed on
			// untranslated. For example, with remote "\r\n" and a file ending in "\r", the caller
			// gets "\r".
			if (eolMatched > 0)
			{
				buffer.write(eolBuf, 0, eolMatched);
				pos += eolMatched;
				monitorCount += eolMatched;
				eolMatched = 0;
				byte[] bytes = buffer.toByteArray();
				this.chunkLen = bytes.length;
				return bytes;
			}

			return null;
		}

		try
		{

			byte ch;

			for (int i = 0; i < bytesRead; i++)
			{

				ch = readBuf[i];

				// If this character is the next matching character in the
				// end-of-line string...
				if (ch == remoteEol[eolMatched])
				{
					// store it temporarily
					eolBuf[eolMatched] = ch;
					// eolMatched carries over between calls, so a line ending split across two
					// reads is still recognised.
					eolMatched++;

					// If we have a complete match, then output the text
					// line-end and reset the match count.
					if (eolMatched == remoteEol.length)
					{
						// pos and monitorCount count translated bytes, not remote bytes. A remote
						// "\r\n" becoming a local "\n" advances them by 1.
						buffer.write(lineSeparator);
						pos += lineSeparator.length;
						monitorCount += lineSeparator.length;
						eolMatched = 0;
					}

				} else
				{
					// Else output any characters already matched in the
					// end-of-line string.
					if (eolMatched > 0)
					{
						buffer.write(eolBuf, 0, eolMatched);
						pos += eolMatched;
						monitorCount += eolMatched;
					}

					buffer.write(ch);
					pos++;
					monitorCount++;
					eolMatched = 0;
				}
			}

			// A chunk can be empty when every byte read is being held as a partial line ending.
			// Callers must handle chunkLen == 0.
			byte[] bytes = buffer.toByteArray();
			this.chunkLen = bytes.length;

			return bytes;
		} finally
		{
			// checkMonitor runs once per chunk, including when translation throws.
			checkMonitor();
		}
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		if (!started)
		{
			start();
		}

		if (chunk == null)
		{
			return -1;
		}

		// If we've delivered everything in the current chunk, get the next one
		while (chunkPos == chunkLen)
		{
			chunk = translateNextChunk();
			if(chunk == null) {
			    return -1;
			}
		}

		return (0xff & chunk[chunkPos++]);
	}

	/**
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (!started)
		{
			start();
		}

		if (chunk == null || len == 0)
		{
			return -1;
		}

		// If we've delivered everything in the current chunk, get the next one
		if (chunkPos == chunkLen)
		{
			chunk = translateNextChunk();
			if(chunk == null) {
			    return -1;
			}
		}

		int length;
		int required = len;

		// Whole chunks are copied while they are shorter than what is still needed. chunkPos is
		// not advanced here because translateNextChunk resets it to 0.
		while ((length = chunkLen - chunkPos) < required)
		{
			System.arraycopy(chunk, chunkPos, b, off, length);
			required -= length;
			off += length;

			chunk = translateNextChunk();

			if (chunk == null)
			{
				// At end of data, this returns only the bytes copied so far.
				return len - required;
			}
		}

		System.arraycopy(chunk, chunkPos, b, off, required);
		chunkPos += required;

		return len;
	}
}
