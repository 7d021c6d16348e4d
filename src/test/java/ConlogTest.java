/*
 * Checks the window through its menu items, command field and dialogs, all on the single program
 * that ConlogRun starts once for the class. Every test shares that window, so output, history and
 * settings carry over from test to test. A test that changes the screen, scroll, archive or
 * properties settings puts them back before it ends. A modal dialog is opened with later, reached
 * with find, and closed or answered with edt, so the test thread never waits on a dialog that only
 * it could close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the window does, through its menu and command field, on one running program.
 */
public class ConlogTest
{
   /**
    * The one window under test; each test finds it as the tests before it left it.
    */
   static Conlog conlog;

   @BeforeClass
   public static void start() throws Exception
   {
      // start returns only once the console is waiting for lines, so the first command is not
      // typed too early.
      conlog = ConlogRun.start();
   }

   @Test
   public void startBuildsTheWindowAndItsUpdater() throws Exception
   {
      assertEquals(Conlog.resources.getString("titleStr"), conlog.getTitle());
      // ConlogMenu adds four menus: File, Edit, View and Help.
      assertEquals(4, conlog.getJMenuBar().getMenuCount());
      assertEquals(80, conlog.textArea.getColumns());
      // With no saved screen name, setScreenRadio keeps its first item, 80x25, so the view is 25
      // font heights tall.
      assertEquals(conlog.fontHeight * 25, conlog.scrollPane.getPreferredSize().height);
      assertTrue(new File(ConlogPath.DEBUG_LOG).exists());
      ConlogRun.command(conlog, "echo started", "started");
   }

   @Test
   public void liveLogFollowsTheNewestLineAndArchivesTheOldestTenth() throws Exception
   {
      // Fifty lines beyond the history size; with the default 256 that is 306, so the oldest lines
      // must leave the window.
      int last = conlog.historyLines + 50;

      // Waiting for "\n306\n" matches the whole last line, not a number that merely ends in 306.
      ConlogRun.command(conlog, "seq 1 " + last, "\n" + last);
      // the trim and the caret follow the line's append
      ConlogRun.waitFor(() -> conlog.textArea.getLineCount() < conlog.historyLines && conlog.textArea.getCaretPosition() == conlog.textArea.getDocument().getLength());
      String archive = ConlogRun.read(new File(conlog.getArchiveFilePath()));
      // archiveText writes the run's title and date line before its first archived text.
      assertTrue(archive.startsWith(Conlog.resources.getString("titleStr") + " "));
      assertTrue(archive.contains("\n1\n2\n3\n"));

      // a full line of two-byte chars after a full line of zeros shows only its own chars
      ConlogRun.command(conlog, "printf '%080d\\n' 0; printf '\\303\\251%.0s' $(seq 40); echo; echo decoded", "decoded");
      // Forty two-byte characters must come through as exactly forty é characters on a line of
      // their own.
      assertTrue(conlog.textArea.getText().contains("\n" + "\u00e9".repeat(40) + "\n"));
   }

   @Test
   public void commandsRunAndAreRecalled() throws Exception
   {
      ConlogRun.command(conlog, "echo hello", "hello");
      ConlogRun.command(conlog, "echo hello", "hello");
      assertEquals("echo hello", conlog.cmdHistory.history.lastElement());
      // Running the same command twice stores it once, so the entry before the last is some other
      // command.
      assertNotEquals("echo hello", conlog.cmdHistory.history.elementAt(conlog.cmdHistory.history.size() - 2));

      // Up recalls the newest command, Down past the newest leaves an empty field, and Escape
      // drops typed text.
      ConlogRun.key(conlog, KeyEvent.VK_UP);
      assertEquals("echo hello", conlog.cmdArea.cmdField.getText());
      ConlogRun.key(conlog, KeyEvent.VK_DOWN);
      assertEquals("", conlog.cmdArea.cmdField.getText());
      ConlogRun.edt(() -> conlog.cmdArea.cmdField.setText("echo dropped"));
      ConlogRun.key(conlog, KeyEvent.VK_ESCAPE);
      assertEquals("", conlog.cmdArea.cmdField.getText());
   }

   @Test
   public void saveLogWritesTheTextAndRemembersTheName() throws Exception
   {
      File logs = new File(ConlogRun.home, "logs");
      File log = new File(logs, "saved.txt");

      logs.mkdir();
      ConlogRun.command(conlog, "echo to-save", "to-save");
      // Run without waiting, since the chooser is modal; choose then finds it and approves the
      // file.
      ConlogRun.later(() -> conlog.menu.saveItem.doClick());
      ConlogRun.choose(log);
      // the name is remembered once the file is written
      ConlogRun.waitFor(() -> log.getPath().equals(conlog.conlogState.getLogFileName()));
      // The saved file holds exactly the window's text.
      assertEquals(conlog.textArea.getText(), ConlogRun.read(log));

      // a cancelled chooser writes nothing
      ConlogRun.later(() -> conlog.menu.saveItem.doClick());
      JFileChooser chooser = ConlogRun.find(JFileChooser.class);
      ConlogRun.edt(() -> chooser.cancelSelection());
      // The folder still holds only saved.txt, because a cancelled chooser gives a null name and
      // nothing is written.
      assertEquals(1, logs.list().length);
   }

   @Test
   public void appendLogAddsTheTextToTheFile() throws Exception
   {
      File log = new File(ConlogRun.home, "appended.txt");

      // "old\n" is 4 bytes, so a length above 4 means the append has landed.
      Files.write(log.toPath(), "old\n".getBytes());
      ConlogRun.command(conlog, "echo to-append", "to-append");
      ConlogRun.later(() -> conlog.menu.appendItem.doClick());
      ConlogRun.choose(log);
      ConlogRun.waitFor(() -> log.length() > 4);
      assertEquals("old\n" + conlog.textArea.getText(), ConlogRun.read(log));
   }

   @Test
   public void autoSaveAppendsTheDroppedLines() throws Exception
   {
      File log = new File(ConlogRun.home, "auto.txt");
      int last = conlog.historyLines + 50;

      // Clearing first makes the saved file start with this test's line alone.
      ConlogRun.edt(() -> conlog.menu.clearItem.doClick());
      ConlogRun.command(conlog, "echo saved-before", "saved-before");
      ConlogRun.later(() -> conlog.menu.saveItem.doClick());
      ConlogRun.choose(log);
      ConlogRun.waitFor(() -> log.exists());
      // Autosave is on only while the long seq runs, and is toggled off again right after.
      ConlogRun.edt(() -> conlog.menu.autoSaveItem.doClick());
      ConlogRun.command(conlog, "seq 1 " + last, "\n" + last);
      ConlogRun.edt(() -> conlog.menu.autoSaveItem.doClick());
      // the saved line is not appended again when it is dropped
      assertTrue(ConlogRun.read(log).startsWith("saved-before\n1\n2\n3\n"));
   }

   @Test
   public void archiveFileShowsWhereItIs() throws Exception
   {
      ConlogRun.later(() -> conlog.menu.archiveItem.doClick());
      JOptionPane message = ConlogRun.find(JOptionPane.class);
      // The folder is still the default, since the archive test puts it back.
      assertEquals(new File(ConlogPath.ARCHIVE_DIR, ConlogArchive.ARCHIVE_FILE).getPath(), message.getMessage());
      // Answering the pane closes it and ends the thread that later started.
      ConlogRun.edt(() -> message.setValue(JOptionPane.OK_OPTION));
   }

   @Test
   public void archiveWritesOnlyWhenOnAndWritable() throws Exception
   {
      ConlogArchive archive = conlog.conlogArchive;
      File file = new File(archive.getArchiveLogFilePathName());
      File notFolder = new File(ConlogRun.home, "not-a-folder");

      // With archiving on, the two-argument call appends.
      assertTrue(archive.archiveText("on\n", false));
      assertTrue(ConlogRun.read(file).endsWith("on\n"));

      archive.setArchiveOn(false);
      // Off, the two-argument call writes nothing, but the one-argument call writes anyway, so the
      // file ends "on\nforced\n".
      assertFalse(archive.archiveText("off\n", false));
      assertTrue(archive.archiveText("forced\n"));
      assertTrue(ConlogRun.read(file).endsWith("on\nforced\n"));
      archive.setArchiveOn(true);

      // A plain file stands where the folder should be, so FileWriter cannot open a path under it
      // and archiveText returns false.
      notFolder.createNewFile();
      archive.setArchiveDir(notFolder.getPath());
      assertFalse(archive.archiveText("lost\n", false));
      // Puts the default folder back for the tests that follow.
      archive.setArchiveDir(ConlogPath.ARCHIVE_DIR);
   }

   @Test
   public void editCopiesSelectsAllAndClears() throws Exception
   {
      ConlogRun.command(conlog, "echo to-copy", "to-copy");
      ConlogRun.edt(() -> conlog.menu.selectAllItem.doClick());
      assertEquals(conlog.textArea.getText(), conlog.textArea.getSelectedText());
      ConlogRun.edt(() -> conlog.menu.copyItem.doClick());
      assertEquals(conlog.textArea.getText(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
      ConlogRun.edt(() -> conlog.menu.clearItem.doClick());
      assertEquals("", conlog.textArea.getText());

      // clearing while the updater trims leaves it running
      ConlogRun.edt(() -> conlog.cmdArea.cmdField.setText("seq 1 100000"));
      // Enter is pressed without waiting for output, so Clear is clicked repeatedly while the
      // lines still arrive.
      ConlogRun.key(conlog, KeyEvent.VK_ENTER);
      for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; )
         ConlogRun.edt(() -> conlog.menu.clearItem.doClick());
      // seq ends only when the updater has read all its lines
      ConlogRun.waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.info().command().orElse("").endsWith("/seq")));
      // A later command still printing shows the updater survived the clears.
      ConlogRun.command(conlog, "echo still-running", "still-running");
   }

   @Test
   public void pauseHoldsTheUpdatesAndScrollOffKeepsTheView() throws Exception
   {
      ConlogRun.edt(() -> conlog.menu.pauseItem.doClick());
      // the line that is awaited when pausing still comes; the updater stops after it
      ConlogRun.command(conlog, "echo before-pause", "before-pause");
      // "before-pause\n" is already shown, so this returns at once; the half-second sleep then
      // checks that "paused" stays held.
      ConlogRun.command(conlog, "echo paused", "before-pause");
      Thread.sleep(500);
      assertFalse(conlog.textArea.getText().contains("paused\n"));
      ConlogRun.edt(() -> conlog.menu.pauseItem.doClick());
      // Unpausing lets the held line through.
      ConlogRun.waitFor(() -> conlog.textArea.getText().contains("paused\n"));

      ConlogRun.edt(() -> conlog.menu.scrollItem.doClick());
      // With scrolling off, new output must leave the caret where the test put it.
      ConlogRun.edt(() -> conlog.textArea.setCaretPosition(0));
      ConlogRun.command(conlog, "echo not-followed", "not-followed");
      assertEquals(0, conlog.textArea.getCaretPosition());
      ConlogRun.edt(() -> conlog.menu.scrollItem.doClick());
   }

   @Test
   public void screenSetsTheRowsShown() throws Exception
   {
      int height = conlog.getHeight();

      // Item 2 is 80x50, and setScreen takes the 50 after the 'x' as the row count.
      ConlogRun.edt(() -> conlog.menu.screenItems[2].doClick());
      assertEquals("80x50", conlog.menu.getSelectedScreenName());
      assertEquals(50, conlog.screenHeight);
      assertTrue(conlog.getHeight() > height);
      ConlogRun.edt(() -> conlog.menu.screenItems[0].doClick());
      // Going back to 80x25 restores the starting height, since newFont recomputes the size and
      // packs.
      assertEquals(height, conlog.getHeight());
   }

   @Test
   public void propertiesApplyAndSaveOrRefuseABadNumber() throws Exception
   {
      File folder = new File(ConlogRun.home, "chosen");
      ConlogProperties props = conlog.conlogProps;

      folder.mkdir();
      ConlogRun.later(() -> conlog.menu.propertiesItem.doClick());
      // Menu check items are not JCheckBox, so the first one found is the dialog's warn box, which
      // also proves the dialog is open.
      JCheckBox warn = ConlogRun.find(JCheckBox.class);
      // number turns "abc" into 0, so apply shows an error, returns early and leaves the dialog
      // open with the font unchanged.
      ConlogRun.edt(() -> props.fontSizeField.setText("abc"));
      ConlogRun.later(() -> props.ok.doClick());
      JOptionPane refused = ConlogRun.find(JOptionPane.class);
      ConlogRun.edt(() -> refused.setValue(JOptionPane.OK_OPTION));
      assertTrue(warn.isShowing());
      assertEquals(12, conlog.screenFont.getSize());

      File root = File.listRoots()[0];
      ConlogRun.later(() -> props.browse.doClick());
      // The root, then the folder, each awaited, so the field follows every choice the chooser
      // returns.
      ConlogRun.choose(root);
      ConlogRun.waitFor(() -> props.archiveDirField.getText().equals(root.getPath()));
      ConlogRun.later(() -> props.browse.doClick());
      ConlogRun.choose(folder);
      ConlogRun.waitFor(() -> props.archiveDirField.getText().equals(folder.getPath()));
      // Filling in the values and clicking OK in one event-thread task lets apply run and close
      // the dialog before the asserts.
      ConlogRun.edt(() -> {
         props.fontSizeField.setText("16");
         props.historyField.setText("300");
         props.cmdHistoryField.setText("10");
         props.ok.doClick();
      });
      assertFalse(warn.isShowing());
      assertEquals(16, conlog.screenFont.getSize());
      // Eighty widths of 'X' plus the vertical scroll bar and the pane's left and right insets.
      assertEquals(conlog.fontMetrics.charWidth('X') * 80 + conlog.scrollPane.getVerticalScrollBar().getWidth() + conlog.scrollPane.getInsets().left + conlog.scrollPane.getInsets().right, conlog.scrollPane.getPreferredSize().width);
      assertEquals(300, conlog.historyLines);
      assertEquals(10, conlog.cmdHistory.maxHistory);
      assertEquals(folder.getPath(), conlog.conlogArchive.getArchiveDir());
      // A fresh instance reloads the file, proving the font size was stored.
      assertEquals(16, new ConlogProperties(conlog, conlog.conlogArchive).getFontSize());

      ConlogRun.later(() -> conlog.menu.propertiesItem.doClick());
      ConlogRun.find(JCheckBox.class);
      // Puts back the default font, history and folder for the tests that follow.
      ConlogRun.edt(() -> {
         props.fontSizeField.setText("12");
         props.historyField.setText("256");
         props.archiveDirField.setText(ConlogPath.ARCHIVE_DIR);
         props.ok.doClick();
      });
   }

   @Test
   public void aboutShowsTheLogoAndOkCloses() throws Exception
   {
      ConlogRun.edt(() -> conlog.menu.aboutItem.doClick());
      AboutBox about = ConlogRun.find(AboutBox.class);
      JButton ok = about.ok;
      // The logo is looked up relative to the Conlog class.
      assertNotNull(conlog.getClass().getResource("logo.jpg"));
      ConlogRun.edt(() -> ok.doClick());
      assertFalse(about.isShowing());
   }
}
