import java.io.File;

/**
 * Paths of the files the program keeps, all in one folder.
 */
public class ConlogPath
{
   /** debug log */
   public static String DEBUG_LOG;
   /** profile log */
   public static String PROFILE_LOG;
   /** window state kept between runs */
   public static String STATE_FILE;
   /** user settings */
   public static String PROPERTIES_FILE;
   /** default archive folder */
   public static String ARCHIVE_DIR;

   /**
    * Sets the paths for the folder .conlog in the user's home.
    */
   public static void setPaths()
   {
      setPaths(System.getProperty("user.home") + File.separator + ".conlog");
   }

   /**
    * Sets the paths under dir, creating dir when it is missing.
    */
   public static void setPaths(String dir)
   {
      new File(dir).mkdirs();
      DEBUG_LOG = dir + File.separator + "debug.log";
      PROFILE_LOG = dir + File.separator + "profile.log";
      STATE_FILE = dir + File.separator + "state.properties";
      PROPERTIES_FILE = dir + File.separator + "conlog.properties";
      ARCHIVE_DIR = dir + File.separator + "archive";
   }
}
