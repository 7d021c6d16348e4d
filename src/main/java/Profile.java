import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Run profile: when the run started, and how long it took.
 */
public class Profile
{
   /** start of the run, in milliseconds */
   long startTime = System.currentTimeMillis();

   /**
    * Writes the start time, the time of saving and the run's length to the file.
    */
   public void save(String fileName)
   {
      long saveTime = System.currentTimeMillis();

      try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
         out.println(Conlog.resources.getString("profileStartStr") + " " + new Date(startTime));
         out.println(Conlog.resources.getString("profileSaveStr") + " " + new Date(saveTime));
         out.println(Conlog.resources.getString("profileLengthStr") + " " + (saveTime - startTime));
      }
      catch (IOException ioe) {
         System.err.println(Conlog.resources.getString("fileOpenErrorStr") + " " + fileName);
      }
   }
}
