import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.TextAction;

/**
 * Main window. Console screen lines read through the native library
 * are shown in a scrolling JTextArea, from where they can be archived,
 * saved to a file and copied. An optional command area sends
 * commands back to the console.
 */
public class Conlog extends JFrame
{
   /** Locale dependent strings */
   static ResourceBundle resources;
   /** Conlog object */
   Conlog conlog;
   /** scroll pane size for initial draw */
   Dimension scrollPaneDimension;
   /** content pane for multiplexing drawing areas */
   Container contentPane;
   /** string formatting object */
   StrFormat strFormat;
   /** paths */
   ConlogPath conlogPaths;
   /** archive manager */
   ConlogArchive conlogArchive;
   /** properties support */
   ConlogProperties conlogProps;
   /** command history support */
   CmdHistory cmdHistory;
   /** state support */
   ConlogState conlogState;
   /** screen width */
   int screenWidth = 80;
   /** screen height */
   int screenHeight = 25;
   /** default screen buffer size */
   int historyLines = 256;
   /** test mode, runs without the native library */
   static boolean ntTestRun = false;
   /** JFrame class */
   JFrame frame;
   /** menu */
   ConlogMenu menu;
   /** command area */
   CmdArea cmdArea;
   /** display area */
   JTextArea textArea;
   /** scroll pane */
   JScrollPane scrollPane;

   public static Debug db;
   public static Profile profile;

   /** font assets */
   public Font screenFont;
   FontMetrics fontMetrics;
   int fontWidth;
   int fontHeight;
   int fontSize;

   /** text log flush support */
   String saveFileName;
   boolean logSaved;
   boolean autoSave;
   /** chars at the start of the text that the last save or append wrote to saveFileName */
   int savedLength;

   /** screen line updater */
   public Updater updater;

   /** switches and such */
   boolean scrollScreen = true;

   /**
    * These natives are bound by loading conlogj in the constructor. In test mode the library is
    * never loaded, so every call site is guarded by ntTestRun.
    */
   public native int SendCommand(byte[] cmdBytes, int len);
   public native int GetOSCodePage();
   public native void SetClientActive(boolean active);
   public native int GetNextScreenLine(byte[] lineData);
   public native void WakeWaitForConsoleScreenEvent();
   public native int IsInstanceRunning(String appId);

   /**
    * Default constructor.
    * Gets ready to go
    */
   public Conlog() {

      saveFileName = null;
      logSaved = true;
      autoSave = false;

      strFormat = new StrFormat();

      conlogState = new ConlogState();

      if (!ntTestRun) {
         System.loadLibrary("conlogj");
         db = new Debug(ConlogPath.DEBUG_LOG);
         new OneInstance();
         // A result of 1 means another instance holds the id. The process then exits before any
         // window is built.
         if (IsInstanceRunning("Conlog") == 1) {
            String title = resources.getString("titleStr")+ " " + resources.getString("errorStr");
            JOptionPane.showMessageDialog(null, strFormat.formatLine(resources.getString("alreadyRunningStr")), title, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
         }
      }
      else {
         db = new Debug("c:\\debug.log");
      }


      profile = new Profile(); 

      setTitle(resources.getString("titleStr"));

      // frame and conlog are both this window; inner classes reach the window through them.
      frame = Conlog.this;
      conlog = Conlog.this;

      addWindowListener(new MyWindowListener(Conlog.this));
      // Closing goes only through MyWindowListener.windowClosing. Because of this, choosing Cancel
      // in the unsaved prompt leaves the window open.
      frame.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

      // help archive and prepare archive message
      conlogArchive = new ConlogArchive(conlog, conlogState);

      // these have to go first so we get the right font size
      conlogProps = new ConlogProperties(this, conlogArchive);
      fontSize = conlogProps.getFontSize();
      screenFont = new Font("Monospaced", Font.PLAIN, fontSize);

      // these validate the ui font
      fontMetrics = getFontMetrics(screenFont);

      // In a monospaced font, the width of 'X' is the cell width used to size the scroll pane.
      fontWidth = fontMetrics.charWidth('X');
      // Line height is max ascent plus max descent, without leading.
      fontHeight = fontMetrics.getMaxAscent()+ fontMetrics.getMaxDescent();

      // these go next in this order
      menu = new ConlogMenu(this);
      frame.setJMenuBar(menu.getMenuBar());

      historyLines = conlogProps.getHistorySize();

      // historyLines is both the row count and the line count at which updateTextArea starts
      // trimming.
      textArea = new JTextArea(historyLines, screenWidth);
      textArea.setEditable(false);
      textArea.setFont(screenFont);
      scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      setScrollPaneSize();

      // Must follow screenFont. CmdField's constructor also creates cmdHistory, which
      // windowClosing later saves.
      cmdArea = new CmdArea(this);

      contentPane = getContentPane();

      contentPane.add(scrollPane, BorderLayout.CENTER);

      pack();
      menu.setShowCmdAreaCheckBox(conlogState.getShowCmdArea());

      menu.setScreenRadio(conlogState.getScreenName());

      pack();

      show();

      // start the screen updater
      updater = new Updater();
      updater.start();
   }

   class OneInstance {

      public boolean IsInstanceRunning(String applicationId) {

         if (conlog.IsInstanceRunning(applicationId)  == 1) {
            return(true);
         }
         else
            return(false);
      }
   }


   static class MyWindowListener extends WindowAdapter {

      private final Conlog owner;

      public MyWindowListener(Conlog owner) {
         this.owner = owner;
      }

      public void windowClosed(WindowEvent e) {
         System.out.println(" windowClosed: ");
      }

      public void windowClosing(WindowEvent e) {
         int option;
         boolean archiveResult = false;

         // The updater's lock keeps its trim out of the read.
         synchronized (owner.updater) {
            try {
               // update to most current state
               String text = owner.textArea.getText(0, owner.textArea.getLineEndOffset(owner.textArea.getLineCount() - 1));

               archiveResult = owner.conlogArchive.archiveText(text ,true);
            }
            catch(BadLocationException ble) {
            }
         }

         // The prompt shows only when archiving failed and warnings are on. Yes archives again, No
         // exits without it, Cancel returns.
         if (!archiveResult && owner.conlogProps.warnOnExit()) {
            String title = resources.getString("titleStr")+ " " + resources.getString("messageStr");
            option = JOptionPane.showConfirmDialog(owner.conlog, owner.strFormat.formatLine(resources.getString("unsavedStr")), title, JOptionPane.YES_NO_CANCEL_OPTION);

            if (option == JOptionPane.CANCEL_OPTION)
               return;

            if (option == JOptionPane.YES_OPTION) {
               synchronized (owner.updater) {
                  try {
                     // update to most current state
                     String text = owner.textArea.getText(0, owner.textArea.getLineEndOffset(owner.textArea.getLineCount() - 1));

                     owner.conlogArchive.archiveText(text);
                  }
                  catch(BadLocationException ble) {
                  }
               }
            }
         }
         // Hides the window and stops the updater before state is saved. System.exit then ends the
         // process without joining the thread.
         owner.setVisible(false);
         owner.updater.stop();

         profile.save(ConlogPath.PROFILE_LOG);
         db.debugClose();
         owner.conlogArchive.saveState();
         owner.conlogState.setScreenName(owner.menu.getSelectedScreenName());
         owner.cmdHistory.saveState();

         System.exit(0);
      }
   }

   /**
    * history for command fields
    */
   public class CmdHistory
   {
      /**
       * Loaded from saved state. cmdIndex ranges from 0 to history.size(), and size means no entry
       * is selected.
       */
      Vector history = new Vector();
      int cmdIndex;
      int maxHistory;

      public CmdHistory () {
         conlogState.getCmdHistory(history);
         cmdIndex = history.size();
         maxHistory = 64;
      }
      /**
       * Empty commands and repeats of the last entry are not stored. At maxHistory (64), the
       * oldest entry is dropped: with 64 stored, adding one keeps size 64 and sets cmdIndex to 64.
       */
      public void addCmd(String cmd) {
         if (cmd.length() == 0)
            return;

         // check if empty or not equal to last command
         if (history.size() == 0 || !cmd.equals(history.lastElement())) {
            // check if history full
            if (history.size() >= maxHistory)
               history.removeElementAt(0);
            history.addElement(cmd);
            cmdIndex = history.size();
         }
         // last command is current
         if (cmd.equals(history.lastElement()))
            cmdIndex = history.size();
      }
      public String getCurrentCmd() {
         if (cmdIndex != -1)
            return ((String)history.elementAt(cmdIndex));
         else
            return (null);
      }
      /**
       * From the last entry onward, this moves past the end and returns null, so Down then clears
       * the field.
       */
      public String getNextCmd() {
         if (cmdIndex == -1 || cmdIndex >= (history.size()-1)) {
            cmdIndex = history.size();
            return (null);
         }
         cmdIndex++;
         return ((String)history.elementAt(cmdIndex));
      }
      /**
       * Stops at the first entry and returns null there without moving.
       */
      public String getPrevCmd() {
         if (cmdIndex <= 0)
            return (null);
         cmdIndex--;
         return ((String)history.elementAt(cmdIndex));
      }
      public void saveState() {
         conlogState.saveState(history);
      }
      /**
       * A smaller limit drops no entries now. Each later add removes only one oldest entry.
       */
      public void setMaxHistorySize(int size) {
         maxHistory = size;
      }
   }

   /**
    * thread reading screen lines from the native library
    */
   public class Updater implements Runnable
   {
      int times = 0;

      /** the updater thread */
      Thread updateThread = null;
      boolean pauseThread = false;

      /** for translating update text */
      byte lineData[];
      char lineCharData[];

      /** constructor */
      Updater () {
         // The native call fills screenWidth bytes, and the decoded line is cut at the first NUL
         // or after screenWidth chars.
         lineData = new byte [screenWidth];
         lineCharData = new char [screenWidth];
      }

      /** dll parse methods */
      public native int GetNextScreenLine(byte[] lineData);
      public native void WakeWaitForConsoleScreenEvent();
      /**
       * true only sets a flag, and run() suspends its own thread at the next loop check. false
       * clears the flag and resumes it.
       */
      public void pause(boolean mode) {
         if (mode == true) {
            pauseThread = true;
         }
         else {
            pauseThread = false;
            updateThread.resume();
         }
      }

      public void run() {
         int i = 0;
         if (!ntTestRun)
            conlog.SetClientActive(true);

         // The loop ends once stop() sets updateThread to null.
         while (updateThread != null) {
            if (ntTestRun) {
               // test run
               try { Thread.sleep(200); }
               catch(InterruptedException ie) {}
               updateTextArea("test "+i);
               i++;
            }
            else {
               // real run
               if ( conlog.GetNextScreenLine (lineData) == 1) {
                  // got data - translate
                  translateBytesToUnicode  (lineData, lineCharData);

                  // get actual chars
                  for ( i = 0; i < lineCharData.length &&
                        lineCharData [i] != '\0'; i++);

                  updateTextArea (new String  (lineCharData, 0, i));
               }
               Thread.yield();
            }
            if (updateThread != null && pauseThread) {
               updateThread.suspend();
               // stop() may have run while the thread was suspended.
               if (updateThread == null)
                  break;
            }
         }
         if (!ntTestRun)
            conlog.SetClientActive(false);
      }
      /** starts the run thread */
      public void start() {
         if (updateThread == null) {
            updateThread = new Thread(this, "Conlog Updater");
            updateThread.start();
         }
      }

      /** ends the run thread */
      public void stop() {
         if (updateThread != null) {
            // Clearing the field ends the loop. The wake call makes a GetNextScreenLine blocked in
            // native code return, so the loop can see the change.
            updateThread = null;
            if (!ntTestRun)
               conlog.WakeWaitForConsoleScreenEvent();
         }
      }
      /*
       * Translates the raw screen line bytes into chars
       * using the platform default encoding.
       */
      private void translateBytesToUnicode(
         byte srcBytes [],
         char dstChars []) {

         try {
            ByteArrayInputStream bis = new ByteArrayInputStream(srcBytes);
            // Decodes with the platform default charset.
            InputStreamReader inReader = new InputStreamReader(bis);

            // A line that decodes to fewer chars leaves NULs, not the previous line, after it.
            Arrays.fill(dstChars, '\0');
            inReader.read(dstChars, 0, dstChars.length);

            bis.close();
            inReader.close();
         }
         catch (IOException ioe) {
            System.out.println("InputStreamReader Exception"+ ioe);
         }
      }

      /**
       * updates the internal text via run thread only. It holds the updater's lock, which clear,
       * saveLogToFile and windowClosing take too, so their edits and reads do not fall between its
       * own.
       */
      public synchronized void updateTextArea(String text)
      {
         // appends this text to array
         textArea.append(text);
         // Runs on the updater thread. Any append marks the log as unsaved.
         logSaved = false;

         // check for lf and add if not there
         if (text.indexOf('\n') == -1)
            textArea.append("\n");

         // check if buffer full
         if (textArea.getLineCount() >= historyLines) {
            // Example: historyLines 256 gives 25, and the offset is the end of line index 25, so
            // the first 26 lines are archived and removed.
            int tenth = historyLines/10;

            try {
               int offset = textArea.getLineEndOffset(tenth);

               conlogArchive.archiveText(textArea.getText(0, offset), false);

               // With autosave on and a file name set, the dropped lines that the last save or
               // append has not written are appended to that file before removal.
               int saved = Math.min(savedLength, offset);
               if (autoSave && saveFileName != null) {
                  // write to file
                  saveTextToFile(saveFileName, true, textArea.getText(saved, offset - saved));
               }
               savedLength -= saved;

               textArea.replaceRange(null, 0, offset);
            }
            catch(BadLocationException ble) {
               System.out.println(" ble: "+ble);
            }
         }
         // Keeps the view on the newest line unless scrolling is off.
         if (scrollScreen)
            textArea.setCaretPosition(textArea.getDocument().getLength());
      }
   }

   /**
    * CmdAction support routines.
    */
   public class CmdAction implements ActionListener
   {
      public void actionPerformed(ActionEvent e) {
      }
   }

   /*
    * TextAreaframe support routines
    */
   public void appendLog(String userFileName) {
      // Appends the whole text and remembers the file for autosave. Unlike saveLog, the name is
      // not stored in conlogState.
      saveFileName = userFileName;

      saveLogToFile(userFileName, true);

      logSaved = true;
   }

   /*
    * auto flush support
    */
   public void autoSaveLogData(boolean setting) {
      autoSave = setting;

      // Falls back to the last saved log name. If that is null too, updateTextArea writes no file.
      if (saveFileName == null && autoSave) {
         saveFileName = conlogState.getLogFileName();
      }
   }

   public void clear() {
      synchronized (updater) {
         textArea.replaceRange(null, 0, textArea.getDocument().getLength());
         savedLength = 0;
      }
   }

   public void close() {
      // Sends a WINDOW_CLOSING event, so menu close runs the same archive prompt and shutdown as
      // the close box.
      conlog.dispatchEvent(new WindowEvent(conlog, WindowEvent.WINDOW_CLOSING));
   }

   public void copy() {
      StringSelection ss = new StringSelection(textArea.getSelectedText());
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
   }

   public String getArchiveFilePath() {
      return (conlogArchive.getArchiveLogFilePathName());
   }

   /**
    * Returns the chosen folder's path, or null when the chooser is cancelled.
    */
   public String getDirName(String curName)
   {
      String returnValue = null;
      JFileChooser fc;

      File file;
      if (curName != null)
         fc = new JFileChooser(curName);
      else
         fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (fc.showOpenDialog(conlog) == JFileChooser.APPROVE_OPTION) {
         file = fc.getSelectedFile();
         // drive and path names
         returnValue = file.getPath();
      }
      return (returnValue);
   }

   /**
    * Opens at the last saved log file. Returns null when the chooser is cancelled.
    */
   public String getFileName() {
      String fileName = null;
      String userFileName = conlogState.getLogFileName();

      JFileChooser fc;
      File file;
      if (userFileName != null) {
         String userFilePathName = new File(userFileName).getPath();
         fc = new JFileChooser(userFilePathName);
      }
      else
         fc = new JFileChooser();

      fc.setDialogType(fc.SAVE_DIALOG);
      fc.setDialogTitle(resources.getString("saveDialogTitleStr"));

      if (fc.showSaveDialog(conlog) == JFileChooser.APPROVE_OPTION) {
         file = fc.getSelectedFile();
         // drive and path names
         fileName = fc.getCurrentDirectory()+File.separator+file.getName();
      }
      return (fileName);
   }

   public JTextArea getTextArea() {
      return (textArea);
   }

   /*
    * main support routines
    */
   public static void main(String[] args)
   {
      // Paths and the resource bundle must exist before the constructor, which reads both.
      if (!ntTestRun)
         ConlogPath.setPaths();
      else
         ConlogPath.setPaths("c:\\");

      resources = ResourceBundle.getBundle("ConlogStrings", Locale.getDefault());

      new Conlog();
   }

   public void newFont(int fontSize) {
      screenFont = new Font("Monospaced", Font.PLAIN, fontSize);

      // validate the ui font
      fontMetrics = getFontMetrics(screenFont);

      // In a monospaced font, the width of 'X' is the cell width used to size the scroll pane.
      fontWidth = fontMetrics.charWidth('X');
      fontHeight = fontMetrics.getMaxAscent()+ fontMetrics.getMaxDescent();

      textArea.setFont(screenFont);
      cmdArea.setFont(screenFont);
      setScrollPaneSize();
      pack();
   }

   public void pauseUpdate(boolean mode) {
      updater.pause(mode);
   }

   /**
    * Overwrites the file and stores its name in conlogState for the next chooser.
    */
   public void saveLog(String userFileName) {
      saveFileName = userFileName;

      saveLogToFile(userFileName, false);

      conlogState.setLogFileName(saveFileName);

      logSaved = true;
   }

   /**
    * If the text cannot be read, nothing is written. The updater waits until the text is written,
    * so the lines it drops after that are the ones autosave still has to append.
    */
   public void saveLogToFile(String fileName, boolean append) {
      String text = null;

      synchronized (updater) {
         try {
            text = textArea.getText(0, textArea.getLineEndOffset(textArea.getLineCount() - 1));
         }
         catch(BadLocationException ble) {
            return;
         }
         saveTextToFile(fileName, append, text);
         savedLength = text.length();
      }
   }

   /**
    * Open and write failures each show an error dialog and return. Nothing is thrown to the
    * caller, including the updater thread.
    */
   public void saveTextToFile(String fileName, boolean append, String text) {
      FileWriter outFile = null;
      BufferedWriter bufWriter;

      try {
         outFile = new FileWriter(fileName, append);
      }
      catch (IOException ioe) {
         String title = resources.getString("fileOpenErrorStr")+ " "+fileName;
         JOptionPane.showMessageDialog(null, title, resources.getString("errorStr"), JOptionPane.ERROR_MESSAGE);
         return;
      }

      try {
         bufWriter = new BufferedWriter(outFile);

         bufWriter.write(text, 0, text.length());

         bufWriter.flush();
         bufWriter.close();
      }
      catch (IOException ioe) {
         String title = resources.getString("fileWriteErrorStr")+ " "+fileName;
         JOptionPane.showMessageDialog(null, title, resources.getString("errorStr"), JOptionPane.ERROR_MESSAGE);
      }
      finally {
         try {
            outFile.close();
         }
         catch (IOException ioe) {
         }
      }
   }

   public void setCmdHistorySize(int size)
   {
      cmdHistory.setMaxHistorySize(size);
   }

   public void setScreenScroll(boolean setting)
   {
      scrollScreen = setting;
   }

   private void setScrollPaneSize() {
      JComponent vertSB = scrollPane.getVerticalScrollBar();

      // Example: 80 columns of 8 px plus the scrollbar and the pane's border, and 25 rows of
      // fontHeight. The scrollbar's preferred width is known before the first layout.
      scrollPaneDimension = new Dimension(fontWidth*screenWidth + vertSB.getPreferredSize().width
         + scrollPane.getInsets().left + scrollPane.getInsets().right,
         fontHeight*screenHeight);
      // get the actual size of the screen
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

      // approximate height of menu & title
      dim.height -= 80;

      if (conlogState.getShowCmdArea())
         dim.height -= fontHeight;

      // check for too big to fit entire screen
      // height and width
      if (dim.width < scrollPaneDimension.width)
         scrollPaneDimension.width = dim.width;
      if (dim.height < scrollPaneDimension.height)
         scrollPaneDimension.height = dim.height;

      // set size
      scrollPane.setPreferredSize(scrollPaneDimension);

   }

   /**
    * Sets both the row count and the trim threshold.
    */
   public void setSize(int height)
   {
      textArea.setRows(height);
      historyLines = height;
   }

   public void showCmdArea(boolean open)
   {
      Dimension dim = getPreferredSize();
      if (open) {
         contentPane.add (cmdArea, BorderLayout.SOUTH);
         conlogState.setShowCmdArea(true);
      }
      else {
         contentPane.remove(cmdArea);
         conlogState.setShowCmdArea(false);
      }
      pack();

      Dimension newDim = getPreferredSize();
      newDim.width = dim.width;
      // The Dimension argument selects the window's setSize, not setSize(int), which changes the
      // history size. Width is kept and height follows the new layout.
      setSize(newDim);
   }

   public void showProperties()
   {
      conlogProps.show();
   }

   /*
    * command area
    * is the input text area
    */
   public static class CmdArea extends JPanel
   {
      private final Conlog owner;
      CmdField cmdField;

      public CmdArea (Conlog owner) {
         this.owner = owner;
         JLabel label = new JLabel (owner.resources.getString("commandStr"));
         cmdField = new CmdField (owner);
         cmdField.setFont (owner.screenFont);
         cmdField.addActionListener (owner.new CmdAction ());

         GridBagLayout gridbag = new GridBagLayout ();
         GridBagConstraints c= new GridBagConstraints ();
         setLayout (gridbag);

         c.fill = GridBagConstraints.NONE;
         c.weightx = 0.0;
         gridbag.setConstraints (label, c);
         // setConstraints copies c, so this fill applies only to cmdField.
         c.fill = GridBagConstraints.HORIZONTAL;
         add (label);

         c.weightx = 1.0;
         gridbag.setConstraints (cmdField, c);
         add (cmdField);
      }
      public void setFont (Font font) {
         super.setFont (font);
         // The JPanel constructor can call setFont before cmdField is assigned.
         if (cmdField != null)
            cmdField.setFont (font);
      }
   }
   /**
    * extended JTextField mangaes CmdHistory
    */
   public static class CmdField extends JTextField
   {
      private final Conlog owner;
      String codePage;
      byte[] singleByteCmd;

      public CmdField (Conlog owner) {
         this.owner = owner;
         // Creating the history here is what gives the owner its cmdHistory.
         owner.cmdHistory = owner.new CmdHistory ();
         owner.new UpAction (this);

         // gets codepage so can properly translate
         if (!ntTestRun)
            codePage = Integer.toString (owner.conlog.GetOSCodePage());
         singleByteCmd = new byte [2];
      }
      public void processComponentKeyEvent (KeyEvent e) {
         byte[] cmdBytes;
         if (e.getKeyCode () == KeyEvent.VK_ESCAPE && e.getID () == KeyEvent.KEY_RELEASED) {
            if (!ntTestRun) {
                  // Escape sends the single byte 8. The length is 1, so the trailing 0 is not
                  // sent.
                  singleByteCmd [0] = 8;
                  singleByteCmd [1] = 0;
                  owner.conlog.SendCommand (singleByteCmd, 1);
            }
            setText ("");
            return;
         }
         if (e.getKeyCode () == KeyEvent.VK_ENTER && e.getID () == KeyEvent.KEY_RELEASED) {
            // gets bytes in the platform default encoding
            cmdBytes = getText ().getBytes ();

            if (!ntTestRun)
               owner.conlog.SendCommand (cmdBytes, cmdBytes.length);
            owner.cmdHistory.addCmd (getText ());
            setText ("");
            return;
         }
         if (e.getKeyCode () == KeyEvent.VK_DOWN && e.getID () == KeyEvent.KEY_RELEASED) {
            String nextCmd = owner.cmdHistory.getNextCmd ();
            // A null command clears the field and beeps.
            setText (nextCmd);
            if (nextCmd == null)
               Toolkit.getDefaultToolkit ().beep ();
            return;
         }
         if (e.getKeyCode () == KeyEvent.VK_UP && e.getID () == KeyEvent.KEY_RELEASED) {
            String prevCmd = owner.cmdHistory.getPrevCmd ();

            if (prevCmd != null) {
               setText (prevCmd);
            }
            else
               Toolkit.getDefaultToolkit ().beep ();
            return;
         }
         // Only key releases of Escape, Enter, Up and Down are handled here. Every other event
         // goes on to the field, so typing still works.
         super.processComponentKeyEvent (e);
      }
   }
   public class UpAction
   {
      public UpAction (JTextField textField) {
         // Puts a do-nothing action on Up in the field's keymap. History recall is done in
         // processComponentKeyEvent.
         KeyStroke ks = javax.swing.KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0);
         textField.getKeymap ().addActionForKeyStroke (ks, new TextAction ("UpArrow") {
            public void actionPerformed (ActionEvent e) {
            }
         });
      }
   }
}
