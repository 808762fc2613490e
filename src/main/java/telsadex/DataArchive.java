package telsadex;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Texts of glyph codes, loaded from a resource: a short entry count, then each entry as a short
 * length followed by that many glyph codes.
 */
public class DataArchive
{
	public byte[][] texts;

	/**
	 * Both callers pass true for preload: the entries are read at once.
	 */
	public DataArchive(String path, boolean preload)
	{
		DataInputStream in=new DataInputStream(getClass().getResourceAsStream(path));
		try
		{
			texts=new byte[in.readShort()][];
			for(int n=0; n<texts.length; ++n)
			{
				texts[n]=new byte[in.readShort()];
				in.readFully(texts[n]);
			}
			in.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public final byte[] getText(short index)
	{
		return texts[index];
	}
}
