/*
 * Lets the user pick a WAV file in a Swing dialog, decodes its samples into an int array and
 * subtracts their mean. The constructor drives the order: file_open sets the file and header
 * format, read_data opens a stream, reads every frame into bytes and passes them to Byte2Data,
 * then dc_cut edits the array in place. Results sit in static fields, so each new instance
 * replaces what the static getters return, and failures are kept as a message string.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class WaveReader {
    private AudioInputStream AIS;
    private Byte2Data BD = new Byte2Data();
    private static int Samplf;//sampling freq
    private static int[] Wave; //wave form of sound data
    private static String Error;//error message
    private static File Fname; //selected file
    private static AudioFormat Aformat; //AudioFormat

    //constructor
    public WaveReader() {
        //call Swingclass FileChooser
        file_open();
        // Fname is static and only assigned on approval, so a cancelled dialog leaves an earlier
        // instance's file in place, and that file is read again.
        if (Fname != null) {
            try {
                Wave = read_data(Fname, null);
                //call DC cutter
                dc_cut();
            } catch (VirtualMachineError e) {
                // Catching VirtualMachineError covers an OutOfMemoryError from allocating the
                // whole-file byte buffer.
                Error = "Out of memory";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //DC cut
    public void dc_cut() {
        int total = Wave.length;
        double ave;
        // The sum is kept in a double so adding many samples cannot overflow an int.
        double offset = 0.0;

        //acquire offset value
        for (int i = 0; i < total; i++) {
            offset = offset + Wave[i];
        }
        ave = offset / total;

        //cut offset
        for (int i = 0; i < total; i++) {
            // The cast truncates toward zero: samples {1,2,6} give mean 3.0 and {-2,-1,3}, but
            // {1,2} give mean 1.5 and both become 0.
            Wave[i] = (int) (Wave[i] - ave);
        }
    }

    //return selected file
    public static File getFile() {
        return Fname;
    }

    //return Wave data
    public static int[] getData() {
        return Wave;
    }

    //return AudioFormat
    public static AudioFormat getFormat() {
        return Aformat;
    }

    //return sampling freq
    public static int getSamplf() {
        return Samplf;
    }

    //return file name
    public static String getFileName() {
        // Only valid after a file has been chosen; otherwise Fname is null.
        return Fname.getName();
    }

    //return Error
    public static String getError() {
        return Error;

    }

    //call FileChooser of Swing and assign this file
    public void file_open() {
        try {
            File Currentf = new File(System.getProperty("user.dir"));
            JFileChooser fc = new JFileChooser(Currentf);
            //set accept(only wav)
            fc.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    // Directories are accepted so the user can navigate into them.
                    if (f.isDirectory()) {
                        return true;
                    }
                    // The suffix test is case-sensitive.
                    if (f.getName().endsWith(".wav")) {
                        return true;
                    }
                    return false;
                }

                public String getDescription() {

                    return ".wav";
                }
            });

            int state = fc.showOpenDialog(null);
            if (state == JFileChooser.APPROVE_OPTION) {
                Fname = fc.getSelectedFile();
                try {
                    // The format comes from the file header, separate from the stream format
                    // read_data uses.
                    Aformat = AudioSystem.getAudioFileFormat(Fname).getFormat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SecurityException se) {
            se.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //call data conv method in Byte2Data
    public int[] read_data(File audf, byte[] sdata) {
        AudioFormat format;
        byte[] dt = sdata;
        createAudioInputStream(audf);
        format = AIS.getFormat();
        //Acquire sampling freq
        Samplf = (int) format.getSampleRate();
        // A caller-supplied byte array skips reading, but the stream is still opened for its
        // format and sample rate.
        if (dt == null) {
            try { // getFrameLength() Long value, sdata (integer)
                // Size is frames times bytes per frame, e.g. 44100 stereo 16-bit frames of 4 bytes
                // each give 176400 bytes.
                dt = new byte[(int) (AIS.getFrameLength() *
                        format.getFrameSize())];
                AIS.readNBytes(dt, 0, dt.length);
            } catch (Exception e) {
                Error = e.toString();
            }
        }
        try {
            AIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //convert data and return converted value
        return (BD.byte2data(dt, format));
    }

    //make AudioInputStream(AIS) from audio file
    public void createAudioInputStream(File Audf) {
        if (Audf != null && Audf.isFile()) {
            try {
                // Clears any earlier message so a successful open reports no error.
                Error = null;
                AIS = AudioSystem.getAudioInputStream(Audf);
            } catch (Exception e) {
                Error = e.toString();
            }
        } else {
            Error = "Audio file required.";
        }
    }

}
