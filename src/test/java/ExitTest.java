/*
 * Drives the program's File > Exit path through ConlogRun helpers and checks what exit leaves
 * behind: the archive file, the debug and profile logs, and the settings a fresh start reads back.
 * exit queues the menu click, then, if an answer is given, finds the unsaved prompt and sets that
 * answer on the event thread. Each test notes ConlogRun.exits before exiting and waits for it to
 * grow, so its checks run after exit is done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Exit, what it saves, and what the next start finds of it.
 */
public class ExitTest
{
   /**
    * Chooses File > Exit and answers the unsaved prompt, when an answer is given.
    */
   static void exit(Conlog conlog, Integer answer) throws Exception
   {
      // The click is queued with later, not run with edt, since a modal prompt would keep it from
      // returning until it is answered below.
      ConlogRun.later(() -> conlog.menu.exitItem.doClick());
      if (answer != null) {
         JOptionPane prompt = ConlogRun.find(JOptionPane.class);
         ConlogRun.edt(() -> prompt.setValue(answer));
      }
   }

   @Test
   public void exitArchivesAndSavesWhatTheNextStartRestores() throws Exception
   {
      Conlog conlog = ConlogRun.start();
      int exits = ConlogRun.exits;

      ConlogRun.edt(() -> conlog.menu.cmdAreaItem.doClick());
      // screenItems[2] is the size the next start must show as 80x50 with a height of 50.
      ConlogRun.edt(() -> conlog.menu.screenItems[2].doClick());
      ConlogRun.command(conlog, "echo kept", "kept");
      exit(conlog, null);
      // Waiting for the exit count to rise by one keeps the file checks from running before exit
      // has written them.
      ConlogRun.waitFor(() -> ConlogRun.exits == exits + 1);
      assertFalse(conlog.isVisible());
      assertTrue(ConlogRun.read(new File(conlog.getArchiveFilePath())).endsWith("kept\n"));
      assertTrue(ConlogRun.read(new File(ConlogPath.DEBUG_LOG)).startsWith(Conlog.resources.getString("debugStartStr")));
      assertTrue(ConlogRun.read(new File(ConlogPath.PROFILE_LOG)).startsWith(Conlog.resources.getString("profileStartStr")));

      Conlog next = ConlogRun.start();
      assertEquals("echo kept", next.cmdHistory.history.lastElement());
      assertTrue(next.menu.cmdAreaItem.isSelected());
      assertTrue(next.cmdArea.isShowing());
      assertEquals("80x50", next.menu.getSelectedScreenName());
      assertEquals(50, next.screenHeight);
      exit(next, null);
   }

   @Test
   public void exitWithArchiveOffAsksFirst() throws Exception
   {
      Conlog conlog = ConlogRun.start();
      File archive = new File(conlog.getArchiveFilePath());
      int exits = ConlogRun.exits;

      conlog.conlogArchive.setArchiveOn(false);
      ConlogRun.command(conlog, "echo unsaved", "unsaved");
      // Cancel leaves the program open, so a further command still runs and joins the unsaved
      // output.
      exit(conlog, JOptionPane.CANCEL_OPTION);
      ConlogRun.command(conlog, "echo still-open", "still-open");
      assertTrue(conlog.isVisible());

      // Yes archives both lines, so the file ends with unsaved and then still-open.
      exit(conlog, JOptionPane.YES_OPTION);
      ConlogRun.waitFor(() -> ConlogRun.exits == exits + 1);
      assertTrue(ConlogRun.read(archive).endsWith("unsaved\nstill-open\n"));

      // archive off is kept, so the next exit asks again; No ends without archiving
      Conlog next = ConlogRun.start();
      // The length is read before No, so an unchanged length shows that nothing was appended.
      long length = archive.length();
      ConlogRun.command(next, "echo dropped", "dropped");
      exit(next, JOptionPane.NO_OPTION);
      ConlogRun.waitFor(() -> ConlogRun.exits == exits + 2);
      assertEquals(length, archive.length());
   }
}
