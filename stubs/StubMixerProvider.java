//********************************
//* Stand-in for a sound card, for machines that have none (not part of the program's jar).
//* Its one mixer hands out a SourceDataLine for the format asked; write() takes the bytes at
//* the format's real-time pace and appends them to the file named by the system property
//* waviewer.audio.out when that is set. Members that AudioSystem and Player do not call
//* answer with defaults.
//********************************
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BiFunction;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider
{
	private static final Mixer.Info INFO =
		new Mixer.Info("Stub sound card", "Waviewer", "Stand-in for a sound card", "1") {};

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if(info != INFO) throw new IllegalArgumentException("Not this provider's mixer: " + info);
		return (Mixer)stub(Mixer.class, (name, args) -> {
			switch(name)
			{
			case "getMixerInfo": return INFO;
			case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
			case "isLineSupported": return ((Line.Info)args[0]).getLineClass() == SourceDataLine.class;
			case "getLine": return line(((DataLine.Info)args[0]).getFormats()[0]);
			// Every other Mixer member answers null, 0 or false in this stub, whereas a real
			// mixer, for example, lists its lines from getSourceLineInfo.
			default: return null;
			}
		});
	}

	//--その形式で再生する時間だけ待ち，バイトをファイルに追記するライン--
	private static SourceDataLine line(AudioFormat format)
	{
		return (SourceDataLine)stub(SourceDataLine.class, (name, args) -> {
			if(name.equals("getFormat")) return format;
			if(!name.equals("write")) return null;
			byte[] b = (byte[])args[0];
			int off = (Integer)args[1];
			int len = (Integer)args[2];
			String out = System.getProperty("waviewer.audio.out");
			try {
				if(out != null)
					Files.write(Paths.get(out), Arrays.copyOfRange(b, off, off+len),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				Thread.sleep((long)(1000.*len/format.getFrameSize()/format.getFrameRate()));
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch(IOException e) {
				throw new UncheckedIOException(e);
			}
			return len;
		});
	}

	//--呼ばれたメソッド名と引数で答え，答えのない基本型は既定値を返す--
	private static Object stub(Class<?> type, BiFunction<String, Object[], Object> answer)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			Object r = answer.apply(m.getName(), args);
			Class<?> t = m.getReturnType();
			return (r != null || !t.isPrimitive() || t == void.class) ? r : Array.get(Array.newInstance(t, 1), 0);
		});
	}
}
