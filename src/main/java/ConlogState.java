import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * What the window keeps between runs, in the state file.
 */
public class ConlogState
{
   /** the saved values; a missing one takes its default */
   Properties state = new Properties();

   /**
    * Loads the state file. With no file, the defaults hold.
    */
   public ConlogState()
   {
      try (FileInputStream in = new FileInputStream(ConlogPath.STATE_FILE)) {
         state.load(in);
      }
      catch (IOException ioe) {
      }
   }

   public boolean getShowCmdArea()
   {
      return (Boolean.parseBoolean(state.getProperty("showCmdArea")));
   }

   public void setShowCmdArea(boolean show)
   {
      state.setProperty("showCmdArea", String.valueOf(show));
   }

   /**
    * Returns null when none is saved, which selects the menu's first screen size.
    */
   public String getScreenName()
   {
      return (state.getProperty("screenName"));
   }

   public void setScreenName(String name)
   {
      state.setProperty("screenName", name);
   }

   public String getLogFileName()
   {
      return (state.getProperty("logFileName"));
   }

   public void setLogFileName(String fileName)
   {
      state.setProperty("logFileName", fileName);
   }

   public boolean getArchiveOn()
   {
      return (Boolean.parseBoolean(state.getProperty("archiveOn", "true")));
   }

   public void setArchiveOn(boolean on)
   {
      state.setProperty("archiveOn", String.valueOf(on));
   }

   public String getArchiveDir()
   {
      return (state.getProperty("archiveDir", ConlogPath.ARCHIVE_DIR));
   }

   public void setArchiveDir(String dir)
   {
      state.setProperty("archiveDir", dir);
   }

   /**
    * Adds the saved commands to history, oldest first.
    */
   public void getCmdHistory(Vector history)
   {
      for (int i = 0; state.getProperty("cmd" + i) != null; i++)
         history.addElement(state.getProperty("cmd" + i));
   }

   /**
    * Stores the command history and writes the whole state file.
    */
   public void saveState(Vector history)
   {
      for (int i = 0; state.remove("cmd" + i) != null; i++);
      for (int i = 0; i < history.size(); i++)
         state.setProperty("cmd" + i, (String)history.elementAt(i));

      try (FileOutputStream out = new FileOutputStream(ConlogPath.STATE_FILE)) {
         state.store(out, null);
      }
      catch (IOException ioe) {
         System.err.println(Conlog.resources.getString("fileWriteErrorStr") + " " + ConlogPath.STATE_FILE);
      }
   }
}
