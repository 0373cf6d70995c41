/*
 * Turns raw PCM bytes into one signed 16-bit int per frame, taking the byte order from the
 * AudioFormat. Frames wider than two bytes are read as two 16-bit samples, which are averaged.
 */
import javax.sound.sampled.AudioFormat;

//********************************
//* バイトデータを２バイト整数に変換するクラス
//********************************
public class Byte2Data
{
	public Byte2Data() {}

	//********************************
	//* バイトデータを２バイト整数に変換するメソッド
	//********************************
	public int[] byte2data(byte[] raw, AudioFormat format)
	{
		int nbytes = format.getFrameSize();
		// There is one output value per whole frame. Trailing bytes that do not fill a frame are
		// dropped.
		int size = raw.length / nbytes;
		int[] data = new int[size];
		// For frames larger than two bytes, only the first four bytes of each frame are read.
		if(nbytes > 2)
		{
			//--２チャンネルの平均を取る--
			if(format.isBigEndian())
			{
				for(int i = 0; i < size; i++)
				{
					int j = nbytes * i;
					// The high byte keeps its sign through the shift, while the low byte is masked
					// to 0..255. For example, bytes 0xFF, 0x38 give -256|56 = -200.
					int prev = (raw[j]<<8) | (0xff & raw[j+1]);
					int post = (raw[j+2]<<8) | (0xff & raw[j+3]);
					// Integer division truncates toward zero, so prev 3 and post -4 give -1/2 = 0.
					data[i] = (prev + post)/2;
				}
			}
			else
			{
				for(int i = 0; i < size; i++)
				{
					int j = nbytes * i;
					int prev = (raw[j+1]<<8) | (0xff & raw[j]);
					int post = (raw[j+3]<<8) | (0xff & raw[j+2]);
					data[i] = (prev + post)/2;
				}
			}
		}
		else
		{
			if(format.isBigEndian())
			{
				for(int i = 0; i < size; i++)
				{
					int j = nbytes * i;
					data[i] = (raw[j]<<8) | (0xff & raw[j+1]);
				}
			}
			else
			{
				for(int i = 0; i < size; i++)
				{
					int j = nbytes * i;
					int prev = raw[j] & 0xff;
					// In little-endian order the second byte is the signed high byte.
					int post = raw[j+1]<<8;
					data[i] = post | prev;
				}
			}
		}
		return data;
	}
}
