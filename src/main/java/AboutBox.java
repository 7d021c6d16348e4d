/*
 * Builds an about dialog from strings in Conlog's resource bundle and a logo image found next to
 * the Conlog class, arranged with a GridBagLayout. Conlog.resources must be loaded before
 * construction, because jbInit reads it. Both the OK button and the window's close request go
 * through cancel, which disposes the dialog.
 */
import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutBox extends Dialog implements ActionListener
{
   JButton ok;

   public AboutBox(JFrame frame)
   {
      super(frame);
      // Enabling window events lets processWindowEvent see WINDOW_CLOSING even though no window
      // listener is registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);

      try {
         // If building fails, the exception is printed and the dialog is still packed, so it can
         // appear partly filled.
         jbInit(frame);
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      pack();
   }

   public void actionPerformed(ActionEvent e)
   {
      Object         object;

      object = e.getSource();
      if (object == ok)
         cancel();
   }

   void cancel()
   {
      dispose();
   }

   private void jbInit(JFrame frame)
      throws Exception
   {
      JLabel   product;
      JLabel   version;
      JLabel   copyright;
      JLabel   logo;

      GridBagLayout layout;
      GridBagConstraints c;

      setTitle(Conlog.resources.getString("aboutDlgStr"));
      setResizable(false);
      layout = new GridBagLayout();
      c = new GridBagConstraints();
      c.ipady = 5;
      c.insets = new Insets(3,10,3,10);
      setLayout(layout);
      product = new JLabel(Conlog.resources.getString("productStr"));
      version = new JLabel(Conlog.resources.getString("versionStr"));
      copyright = new JLabel(Conlog.resources.getString("copyrightStr"));
      JLabel copyright2 = new JLabel(Conlog.resources.getString("copyright2Str"));
      ok = new JButton(Conlog.resources.getString("okStr"));

      logo = new JLabel();

      // logo.jpg is resolved relative to the Conlog class.
      URL url = Conlog.class.getResource("logo.jpg");
      logo.setIcon(new ImageIcon(url));

      c.fill = GridBagConstraints.CENTER;
      c.gridwidth = 1;
      // The logo spans two rows, so product and version stack to its right in column 1.
      c.gridheight = 2;
      c.weighty = 1.0;
      c.weightx = 1.0;
      layout.setConstraints(logo, c);
      add(logo);

      c.fill = GridBagConstraints.CENTER;
      // REMAINDER ends the row after each component, so every later label and the button take a
      // row of its own.
      c.gridwidth = GridBagConstraints.REMAINDER; //end row
      c.weighty = 1.0;
      c.weightx = 1.0;
      c.gridheight = 1;

      layout.setConstraints(product, c);
      add(product);
      layout.setConstraints(version, c);
      add(version);
      c.weightx = 0.0;
      c.gridheight = 1;
      layout.setConstraints(copyright, c);
      add(copyright);
      layout.setConstraints(copyright2, c);
      add(copyright2);
      layout.setConstraints(ok, c);
      add(ok);
      ok.addActionListener(this);
   }
   /**
    * The dialog is disposed first, and super still dispatches the event to any registered
    * listeners.
    */
   protected void processWindowEvent(WindowEvent e)
   {
      switch(e.getID())
      {
         case WindowEvent.WINDOW_CLOSING:
            cancel();
            break;
      }
      super.processWindowEvent(e);
   }
}
