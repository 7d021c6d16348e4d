import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * User settings, kept in the properties file, and the dialog that edits them.
 */
public class ConlogProperties implements ActionListener
{
   /** main window */
   Conlog conlog;
   /** archive manager, whose on/off and folder the dialog edits */
   ConlogArchive conlogArchive;
   /** the saved settings; a missing one takes its default */
   Properties props = new Properties();
   /** the dialog while it is shown */
   JDialog dialog;
   /** number fields of the dialog */
   JTextField fontSizeField;
   JTextField historyField;
   JTextField cmdHistoryField;
   /** archive folder field of the dialog */
   JTextField archiveDirField;
   /** check boxes of the dialog */
   JCheckBox warnBox;
   JCheckBox archiveBox;
   /** buttons of the dialog */
   JButton browse;
   JButton ok;
   JButton cancel;

   /**
    * Loads the properties file. With no file, the defaults hold.
    */
   public ConlogProperties(Conlog conlog, ConlogArchive conlogArchive)
   {
      this.conlog = conlog;
      this.conlogArchive = conlogArchive;
      try (FileInputStream in = new FileInputStream(ConlogPath.PROPERTIES_FILE)) {
         props.load(in);
      }
      catch (IOException ioe) {
      }
   }

   public int getFontSize()
   {
      return (Integer.parseInt(props.getProperty("fontSize", "12")));
   }

   public int getHistorySize()
   {
      return (Integer.parseInt(props.getProperty("historyLines", "256")));
   }

   public boolean warnOnExit()
   {
      return (Boolean.parseBoolean(props.getProperty("warnOnExit", "true")));
   }

   /**
    * Shows the modal dialog, filled with the current values.
    */
   public void show()
   {
      GridBagConstraints c = new GridBagConstraints();
      JPanel buttons = new JPanel();

      dialog = new JDialog(conlog, Conlog.resources.getString("propertiesDlgStr"), true);
      dialog.setLayout(new GridBagLayout());
      c.insets = new Insets(3,10,3,10);
      c.anchor = GridBagConstraints.WEST;

      fontSizeField = addRow("fontSizeStr", new JTextField(String.valueOf(getFontSize()), 6), c);
      historyField = addRow("historyLinesStr", new JTextField(String.valueOf(getHistorySize()), 6), c);
      cmdHistoryField = addRow("cmdHistoryStr", new JTextField(String.valueOf(conlog.cmdHistory.maxHistory), 6), c);
      warnBox = addRow(null, new JCheckBox(Conlog.resources.getString("warnOnExitStr"), warnOnExit()), c);
      archiveBox = addRow(null, new JCheckBox(Conlog.resources.getString("archiveOnStr"), conlogArchive.getArchiveOn()), c);

      // the folder row has the Browse button after its field
      c.gridwidth = 1;
      dialog.add(new JLabel(Conlog.resources.getString("archiveDirStr")), c);
      archiveDirField = new JTextField(conlogArchive.getArchiveDir(), 30);
      dialog.add(archiveDirField, c);
      browse = addRow(null, new JButton(Conlog.resources.getString("browseStr")), c);

      ok = new JButton(Conlog.resources.getString("okStr"));
      cancel = new JButton(Conlog.resources.getString("cancelStr"));
      buttons.add(ok);
      buttons.add(cancel);
      c.anchor = GridBagConstraints.CENTER;
      addRow(null, buttons, c);

      browse.addActionListener(this);
      ok.addActionListener(this);
      cancel.addActionListener(this);
      dialog.pack();
      dialog.setLocationRelativeTo(conlog);
      dialog.setVisible(true);
   }

   /**
    * Adds the label of key, when given, and then the component, which ends the row.
    */
   <T extends JComponent> T addRow(String key, T component, GridBagConstraints c)
   {
      c.gridwidth = 1;
      if (key != null)
         dialog.add(new JLabel(Conlog.resources.getString(key)), c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      dialog.add(component, c);
      return (component);
   }

   public void actionPerformed(ActionEvent e)
   {
      Object object = e.getSource();

      if (object == browse) {
         String dirName = conlog.getDirName(archiveDirField.getText());
         if (dirName != null)
            archiveDirField.setText(dirName);
      }
      else if (object == ok)
         apply();
      else if (object == cancel)
         dialog.dispose();
   }

   /**
    * Applies and saves the values and closes the dialog. A number field that is not a positive
    * whole number shows an error and leaves the dialog open.
    */
   void apply()
   {
      int fontSize = number(fontSizeField);
      int historyLines = number(historyField);
      int cmdHistorySize = number(cmdHistoryField);

      if (fontSize <= 0 || historyLines <= 0 || cmdHistorySize <= 0) {
         String title = Conlog.resources.getString("titleStr")+ " " + Conlog.resources.getString("errorStr");
         JOptionPane.showMessageDialog(dialog, conlog.strFormat.formatLine(Conlog.resources.getString("badNumberStr")), title, JOptionPane.ERROR_MESSAGE);
         return;
      }
      if (fontSize != getFontSize())
         conlog.newFont(fontSize);
      conlog.setSize(historyLines);
      conlog.setCmdHistorySize(cmdHistorySize);
      conlogArchive.setArchiveOn(archiveBox.isSelected());
      conlogArchive.setArchiveDir(archiveDirField.getText());

      props.setProperty("fontSize", String.valueOf(fontSize));
      props.setProperty("historyLines", String.valueOf(historyLines));
      props.setProperty("warnOnExit", String.valueOf(warnBox.isSelected()));
      try (FileOutputStream out = new FileOutputStream(ConlogPath.PROPERTIES_FILE)) {
         props.store(out, null);
      }
      catch (IOException ioe) {
         String title = Conlog.resources.getString("fileWriteErrorStr")+ " " + ConlogPath.PROPERTIES_FILE;
         JOptionPane.showMessageDialog(dialog, title, Conlog.resources.getString("errorStr"), JOptionPane.ERROR_MESSAGE);
      }
      dialog.dispose();
   }

   /**
    * Returns the field's whole number, or 0 when it holds none.
    */
   int number(JTextField field)
   {
      try {
         return (Integer.parseInt(field.getText().trim()));
      }
      catch (NumberFormatException nfe) {
         return (0);
      }
   }
}
