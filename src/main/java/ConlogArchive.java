import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The archive file, where the lines that leave the window go.
 */
public class ConlogArchive
{
   /** name of the archive file in the archive folder */
   static final String ARCHIVE_FILE = "conlog.arc";

   /** state that keeps the settings between runs */
   ConlogState conlogState;
   /** archiving on or off */
   boolean archiveOn;
   /** archive folder */
   String archiveDir;
   /** the run's message line, written before its first archived text; null once written */
   String archiveMessage;

   public ConlogArchive(Conlog conlog, ConlogState conlogState)
   {
      this.conlogState = conlogState;
      archiveOn = conlogState.getArchiveOn();
      archiveDir = conlogState.getArchiveDir();
      archiveMessage = conlog.getTitle() + " " + new Date() + "\n";
   }

   /**
    * Appends the text when archiving is on. Returns false when it is off or the file can't be
    * written. The file is closed after each call, so the last call at exit leaves it closed.
    */
   public boolean archiveText(String text, boolean last)
   {
      if (!archiveOn)
         return (false);
      return (archiveText(text));
   }

   /**
    * Appends the text whether archiving is on or off. Returns false when the file can't be
    * written.
    */
   public boolean archiveText(String text)
   {
      new File(archiveDir).mkdirs();
      try (FileWriter out = new FileWriter(getArchiveLogFilePathName(), true)) {
         if (archiveMessage != null)
            out.write(archiveMessage);
         archiveMessage = null;
         out.write(text);
         return (true);
      }
      catch (IOException ioe) {
         return (false);
      }
   }

   public String getArchiveLogFilePathName()
   {
      return (archiveDir + File.separator + ARCHIVE_FILE);
   }

   /**
    * Puts on/off and the folder into the state.
    */
   public void saveState()
   {
      conlogState.setArchiveOn(archiveOn);
      conlogState.setArchiveDir(archiveDir);
   }

   public boolean getArchiveOn()
   {
      return (archiveOn);
   }

   public void setArchiveOn(boolean on)
   {
      archiveOn = on;
   }

   public String getArchiveDir()
   {
      return (archiveDir);
   }

   public void setArchiveDir(String dir)
   {
      archiveDir = dir;
   }
}
