import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A second start while the program runs.
 */
public class OneInstanceTest
{
   @Test
   public void secondStartShowsAlreadyRunningAndExits() throws Exception
   {
      File firstHome = Files.createTempDirectory("conlog").toFile();
      Process first = new ProcessBuilder("java", "-Djava.library.path=" + System.getProperty("java.library.path"),
         "-Duser.home=" + firstHome, "-cp", System.getProperty("java.class.path"), "Conlog").inheritIO().start();

      try {
         // the first instance holds the lock once /proc/locks shows it; a probe that took the lock
         // itself could make the first instance find another one running
         ConlogRun.waitFor(() -> {
            try {
               String holder = " " + first.pid() + " ";
               String inode = ":" + Files.getAttribute(Paths.get("/tmp/Conlog.lock"), "unix:ino") + " ";
               return (Files.readAllLines(Paths.get("/proc/locks")).stream().anyMatch(line -> line.contains(holder) && line.contains(inode)));
            }
            catch (Exception e) {
               return (false);
            }
         });
         ConlogRun.setUp();
         Thread second = new Thread(() -> {
            try {
               Conlog.main(new String[0]);
            }
            catch (SecurityException exit) {
            }
         });
         second.start();

         JOptionPane message = ConlogRun.find(JOptionPane.class);
         String text = (String)message.getMessage();
         assertEquals(Conlog.resources.getString("alreadyRunningStr"), text.replace('\n', ' '));
         for (String line : text.split("\n"))
            assertTrue(line.length() <= 60);
         // the dialog, shown from the second thread, can be closed once that thread waits in it
         ConlogRun.waitFor(() -> Arrays.stream(second.getStackTrace()).anyMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport")));
         ConlogRun.edt(() -> message.setValue(JOptionPane.OK_OPTION));
         second.join(10000);
         assertEquals(1, ConlogRun.exits);
         for (Frame frame : Frame.getFrames())
            assertFalse(frame instanceof Conlog && frame.isVisible());
      }
      finally {
         first.destroy();
      }
   }
}
