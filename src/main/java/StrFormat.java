/**
 * Formats the texts of the dialogs.
 */
public class StrFormat
{
   /** longest line of a formatted text */
   static final int LINE_LENGTH = 60;

   /**
    * Breaks the text at spaces into lines of at most 60 characters, joined with '\n'. A longer
    * word stands alone on its line.
    */
   public String formatLine(String text)
   {
      StringBuilder lines = new StringBuilder();
      StringBuilder line = new StringBuilder();

      for (String word : text.split(" ")) {
         if (line.length() > 0 && line.length() + 1 + word.length() > LINE_LENGTH) {
            lines.append(line).append('\n');
            line.setLength(0);
         }
         if (line.length() > 0)
            line.append(' ');
         line.append(word);
      }
      return (lines.append(line).toString());
   }
}
