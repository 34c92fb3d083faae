package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * ImageSheet class is responsible for working with image series
 * 
 */
public class ImageSheet
{

	/** number of frames in image sequence */
	private short count;

	/** in-memory index of image sizes */
	private int[] sizes;

	/** resource filename */
	private String resourcePath;

	/**
	 * Default constructor
	 */
	public ImageSheet()
	{

	}

	/**
	 * Constructor - automatically loads image index
	 */
	public ImageSheet(String resourceName)
	{
		loadIndex(resourceName);
	}

	/**
	 * Loads image index into memory.
	 * 
	 * @param resourceName
	 *            index resource name
	 */
	public void loadIndex(String resourceName)
	{
		// File layout: a 2-byte little-endian frame count, then one 4-byte little-endian size per
		// frame, then the image data back to back.
		resourcePath = resourceName;

		// Header is consists of:
		// - unsigned short number of frames (image versions).

		byte[] countBytes = new byte[2];
		byte[] sizeBytes = new byte[4];

		try
		{
			InputStream is = getClass().getResourceAsStream(resourcePath); // open
																			// file
																			// stream
			DataInputStream dis = new DataInputStream(is); // create data input
															// stream

			countBytes[0] = dis.readByte(); // reading number of frames
			countBytes[1] = dis.readByte(); // reading number of frames

			count = GraphicsUtil.readShortLittleEndian(countBytes); // converting
																	// shorts

			sizes = new int[count]; // create index of required size

			// Body consists of
			// - sequence of unsigned int values
			// - image data - not used here

			for (int i = 0; i < count; i++)
			{
				// Bytes are stored in reverse so the big-endian reader sees a little-endian value:
				// file bytes 0x10 0x00 0x00 0x00 give 16.
				for (int n = 3; n >= 0; n--)
				{
					sizeBytes[n] = dis.readByte(); // read image size values
				}

				sizes[i] = GraphicsUtil.readIntBigEndian(sizeBytes); // store
																	// in-memory
			}
			dis.close();
		}
		catch (Exception e)
		{
			// On failure, count and sizes keep whatever was read so far, and getFrame relies on
			// them.
			System.out.print(e.toString());
		}
	}

	/**
	 * Loads one image from given stream
	 * 
	 * @param resourceName
	 *            image filename
	 * @return image object constructed from image stream data, or null in case
	 *         of errors.
	 */
	public Image loadImage(String resourceName)
	{
		Image resultImage = null;
		byte[] sizeBytes = new byte[4];

		try
		{
			// Single-image layout: one skipped byte, a 4-byte little-endian length, then that many
			// bytes of encoded image data.
			InputStream is = getClass().getResourceAsStream("/images/" + resourceName); // open
																						// file
																						// stream
			DataInputStream dis = new DataInputStream(is); // create data input
															// stream
			dis.readByte(); // skip first byte

			for (int n = 3; n >= 0; n--)
			{
				sizeBytes[n] = dis.readByte(); // read image size values
			}

			int imageSize = GraphicsUtil.readIntBigEndian(sizeBytes);

			byte[] data = new byte[imageSize];

			for (int i = 0; i < imageSize; i++)
			{
				data[i] = dis.readByte(); // read image data
			}

			resultImage = Image.createImage(data, 0, data.length);

			data = null; // releasing unneeded resources
			dis.close();
		}
		catch (Exception e)
		{
			System.out.print(e.toString());
		}

		return resultImage;
	}

	/**
	 * Loads one image frame from sequence depending on index
	 * 
	 * @param index
	 *            is the position of the frame within sequence
	 * @return image object constructed from image stream data, null in case of
	 *         errors or frame index is bigger then number of frames.
	 */
	public Image getFrame(int index)
	{
		// Needs loadIndex to have run; a zero count returns null without opening the stream.
		if (count == 0 || index >= count)
			return null; // checking frame index

		Image resultImage = null;
		byte[] imageData = null;
		int position = 0;

		try
		{
			// The resource is reopened on every call, so frames can be fetched in any order.
			InputStream is = getClass().getResourceAsStream(resourcePath); // open
																			// file
																			// stream
			DataInputStream dis = new DataInputStream(is); // create data input
															// stream

			for (int i = 0; i < index; i++)
			{
				position += sizes[i]; // position *the* image in the stream
			}

			imageData = new byte[sizes[index]]; // creating image data buffer

			// Data offset = 2-byte header + 4 bytes per index entry + sizes of earlier frames.
			// With sizes 100, 200 and 300, frame 2 starts at 2 + 12 + 300 = 314.
			dis.skipBytes(position + sizes.length * 4 + 2); // skip to required
															// image position

			for (int i = 0; i < sizes[index]; i++)
			{
				imageData[i] = dis.readByte(); // read image data
			}

			resultImage = Image.createImage(imageData, 0, imageData.length);

			imageData = null; // releses unneeded resources
			dis.close();
		}
		catch (Exception e)
		{
			System.out.print(e.toString());
		}

		return resultImage;
	}
}
