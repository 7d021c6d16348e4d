import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu bar of the main window. An item reaches the window only when it is chosen, since the
 * menu is built before the window's text area.
 */
public class ConlogMenu implements ActionListener
{
   /** screen sizes of View > Screen, columns x rows */
   static final String screenNames[] = {"80x25", "80x43", "80x50"};

   /** main window */
   Conlog conlog;
   /** the menu bar */
   JMenuBar menuBar;
   /** File items */
   JMenuItem saveItem;
   JMenuItem appendItem;
   JCheckBoxMenuItem autoSaveItem;
   JMenuItem archiveItem;
   JMenuItem propertiesItem;
   JMenuItem exitItem;
   /** Edit items */
   JMenuItem copyItem;
   JMenuItem selectAllItem;
   JMenuItem clearItem;
   /** View items */
   JCheckBoxMenuItem cmdAreaItem;
   JCheckBoxMenuItem pauseItem;
   JCheckBoxMenuItem scrollItem;
   /** View > Screen items, named by their action commands */
   JRadioButtonMenuItem screenItems[] = new JRadioButtonMenuItem[screenNames.length];
   ButtonGroup screenGroup = new ButtonGroup();
   /** Help items */
   JMenuItem aboutItem;

   public ConlogMenu(Conlog conlog)
   {
      JMenu menu;
      JMenu screenMenu;

      this.conlog = conlog;
      menuBar = new JMenuBar();

      menu = addMenu("fileMenuStr");
      saveItem = addItem(menu, new JMenuItem(), "saveLogStr");
      appendItem = addItem(menu, new JMenuItem(), "appendLogStr");
      autoSaveItem = addItem(menu, new JCheckBoxMenuItem(), "autoSaveStr");
      archiveItem = addItem(menu, new JMenuItem(), "archiveFileStr");
      propertiesItem = addItem(menu, new JMenuItem(), "propertiesStr");
      menu.addSeparator();
      exitItem = addItem(menu, new JMenuItem(), "exitStr");

      menu = addMenu("editMenuStr");
      copyItem = addItem(menu, new JMenuItem(), "copyStr");
      selectAllItem = addItem(menu, new JMenuItem(), "selectAllStr");
      clearItem = addItem(menu, new JMenuItem(), "clearStr");

      menu = addMenu("viewMenuStr");
      cmdAreaItem = addItem(menu, new JCheckBoxMenuItem(), "cmdAreaStr");
      pauseItem = addItem(menu, new JCheckBoxMenuItem(), "pauseStr");
      scrollItem = addItem(menu, new JCheckBoxMenuItem(), "scrollStr");
      scrollItem.setSelected(true);
      screenMenu = new JMenu(Conlog.resources.getString("screenStr"));
      menu.add(screenMenu);
      for (int i = 0; i < screenNames.length; i++) {
         screenItems[i] = addItem(screenMenu, new JRadioButtonMenuItem(), "screen" + screenNames[i] + "Str");
         screenItems[i].setActionCommand(screenNames[i]);
         screenGroup.add(screenItems[i]);
      }

      menu = addMenu("helpMenuStr");
      aboutItem = addItem(menu, new JMenuItem(), "aboutStr");
   }

   JMenu addMenu(String key)
   {
      JMenu menu = new JMenu(Conlog.resources.getString(key));
      menuBar.add(menu);
      return (menu);
   }

   <T extends JMenuItem> T addItem(JMenu menu, T item, String key)
   {
      item.setText(Conlog.resources.getString(key));
      item.addActionListener(this);
      menu.add(item);
      return (item);
   }

   public JMenuBar getMenuBar()
   {
      return (menuBar);
   }

   public void actionPerformed(ActionEvent e)
   {
      Object object = e.getSource();
      String fileName;

      if (object == saveItem || object == appendItem) {
         // a cancelled chooser gives null and nothing is written
         fileName = conlog.getFileName();
         if (fileName != null && object == saveItem)
            conlog.saveLog(fileName);
         else if (fileName != null)
            conlog.appendLog(fileName);
      }
      else if (object == autoSaveItem)
         conlog.autoSaveLogData(autoSaveItem.isSelected());
      else if (object == archiveItem) {
         String title = Conlog.resources.getString("titleStr")+ " " + Conlog.resources.getString("messageStr");
         JOptionPane.showMessageDialog(conlog, conlog.getArchiveFilePath(), title, JOptionPane.INFORMATION_MESSAGE);
      }
      else if (object == propertiesItem)
         conlog.showProperties();
      else if (object == exitItem)
         conlog.close();
      else if (object == copyItem)
         conlog.copy();
      else if (object == selectAllItem)
         conlog.getTextArea().selectAll();
      else if (object == clearItem)
         conlog.clear();
      else if (object == cmdAreaItem)
         conlog.showCmdArea(cmdAreaItem.isSelected());
      else if (object == pauseItem)
         conlog.pauseUpdate(pauseItem.isSelected());
      else if (object == scrollItem)
         conlog.setScreenScroll(scrollItem.isSelected());
      else if (object == aboutItem) {
         AboutBox aboutBox = new AboutBox(conlog);
         aboutBox.setLocationRelativeTo(conlog);
         aboutBox.setVisible(true);
      }
      else
         setScreen((JRadioButtonMenuItem)object);
   }

   /**
    * Sets the check item and shows or hides the command area to match.
    */
   public void setShowCmdAreaCheckBox(boolean show)
   {
      cmdAreaItem.setSelected(show);
      conlog.showCmdArea(show);
   }

   /**
    * Selects and applies the screen item of that name, or the first when none matches.
    */
   public void setScreenRadio(String name)
   {
      JRadioButtonMenuItem item = screenItems[0];

      for (int i = 0; i < screenItems.length; i++) {
         if (screenItems[i].getActionCommand().equals(name))
            item = screenItems[i];
      }
      item.setSelected(true);
      setScreen(item);
   }

   public String getSelectedScreenName()
   {
      return (screenGroup.getSelection().getActionCommand());
   }

   /**
    * Sets the window's rows to those after the 'x' of the item's name. newFont then recomputes
    * the scroll pane's size and packs.
    */
   void setScreen(JRadioButtonMenuItem item)
   {
      String name = item.getActionCommand();

      conlog.screenHeight = Integer.parseInt(name.substring(name.indexOf('x') + 1));
      conlog.newFont(conlog.screenFont.getSize());
   }
}
