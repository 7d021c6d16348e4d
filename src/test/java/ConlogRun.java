import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main does, in a home folder of the test's own, and reaches its
 * windows. An exit is counted and thrown as a SecurityException, so a test goes on after it.
 */
public class ConlogRun
{
   /** how many times the program has asked to exit */
   static volatile int exits = 0;
   /** the test's home folder */
   static File home;

   /** a piece of work for the event thread */
   interface Work
   {
      void run() throws Exception;
   }

   static void setUp() throws Exception
   {
      if (home != null)
         return;
      home = Files.createTempDirectory("conlog").toFile();
      System.setProperty("user.home", home.getPath());
      System.setSecurityManager(new SecurityManager() {
         public void checkPermission(Permission permission) {
         }
         public void checkExit(int status) {
            // only the program's own exits are held; the test runner's go through
            if (StackWalker.getInstance().walk(frames -> frames.noneMatch(f -> f.getClassName().startsWith("Conlog$") || f.getClassName().equals("Conlog"))))
               return;
            exits++;
            throw new SecurityException("exit " + status);
         }
      });
   }

   /**
    * Runs main once the updater of an earlier run has ended, and returns the new window once its
    * console is running.
    */
   static Conlog start() throws Exception
   {
      setUp();
      waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Conlog Updater")));
      Conlog.main(new String[0]);
      // the console takes commands once the updater has started it and waits for its lines
      waitFor(() -> Conlog.ntTestRun || Thread.getAllStackTraces().values().stream()
         .anyMatch(trace -> Arrays.stream(trace).anyMatch(frame -> frame.getMethodName().equals("GetNextScreenLine"))));
      for (Frame frame : Frame.getFrames()) {
         if (frame instanceof Conlog && frame.isVisible())
            return ((Conlog)frame);
      }
      throw new AssertionError("no window");
   }

   /**
    * Runs the work on the event thread and waits for it; an exit ends it quietly.
    */
   static void edt(Work work) throws Exception
   {
      Exception failure[] = new Exception[1];

      SwingUtilities.invokeAndWait(() -> {
         try {
            work.run();
         }
         catch (SecurityException exit) {
         }
         catch (Exception e) {
            failure[0] = e;
         }
      });
      if (failure[0] != null)
         throw failure[0];
   }

   /**
    * Runs the work on the event thread without waiting, for work that opens a modal dialog.
    */
   static void later(Work work)
   {
      new Thread(() -> {
         try {
            edt(work);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }).start();
   }

   static void waitFor(BooleanSupplier condition) throws InterruptedException
   {
      for (int i = 0; i < 400; i++) {
         if (condition.getAsBoolean())
            return;
         Thread.sleep(50);
      }
      fail("timed out");
   }

   /**
    * Waits for a shown window that is or holds a component of the type, and returns it.
    */
   static <T extends Component> T find(Class<T> type) throws InterruptedException
   {
      Component found[] = new Component[1];

      waitFor(() -> {
         for (Window window : Window.getWindows()) {
            if (window.isShowing() && (found[0] = search(window, type)) != null)
               return (true);
         }
         return (false);
      });
      return (type.cast(found[0]));
   }

   static Component search(Component component, Class<?> type)
   {
      Component found = null;

      if (type.isInstance(component))
         return (component);
      if (component instanceof Container) {
         for (Component child : ((Container)component).getComponents()) {
            if (found == null)
               found = search(child, type);
         }
      }
      return (found);
   }

   /**
    * Releases the key in the command field, as typing it does.
    */
   static void key(Conlog conlog, int keyCode) throws Exception
   {
      Conlog.CmdField field = conlog.cmdArea.cmdField;
      edt(() -> field.processComponentKeyEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
   }

   /**
    * Types the command, presses Enter and waits for the line it prints.
    */
   static void command(Conlog conlog, String command, String printed) throws Exception
   {
      edt(() -> conlog.cmdArea.cmdField.setText(command));
      key(conlog, KeyEvent.VK_ENTER);
      waitFor(() -> conlog.textArea.getText().contains(printed + "\n"));
   }

   /**
    * Picks the file in the chooser that is open.
    */
   static void choose(File file) throws Exception
   {
      JFileChooser chooser = find(JFileChooser.class);
      edt(() -> {
         chooser.setSelectedFile(file);
         chooser.approveSelection();
      });
   }

   static String read(File file) throws Exception
   {
      return (new String(Files.readAllBytes(file.toPath())));
   }
}
