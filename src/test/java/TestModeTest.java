import org.junit.Test;

/**
 * The program's test mode, which runs without the console library; this JVM never loads it.
 */
public class TestModeTest
{
   @Test
   public void testModeStartsAndShowsItsOwnLines() throws Exception
   {
      Conlog.ntTestRun = true;
      Conlog conlog = ConlogRun.start();
      ConlogRun.waitFor(() -> conlog.textArea.getText().contains("test 1\n"));
   }
}
