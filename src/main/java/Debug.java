import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Debug log, opened at start and closed at exit.
 */
public class Debug
{
   /** the open log, null when it could not be opened */
   PrintWriter debugLog;

   public Debug(String fileName)
   {
      try {
         debugLog = new PrintWriter(new FileWriter(fileName));
         debugLog.println(Conlog.resources.getString("debugStartStr") + " " + new Date());
         debugLog.flush();
      }
      catch (IOException ioe) {
         System.err.println(Conlog.resources.getString("fileOpenErrorStr") + " " + fileName);
      }
   }

   public void debugClose()
   {
      if (debugLog != null)
         debugLog.close();
   }
}
