/*
 * A small window for editing one annotation layer's name and color: the text field and the color
 * Choice update nameStr and colorStr as the user confirms, leaves the field or picks an item, and
 * Apply passes the stored index, name and color to the UpdateLayerControl given at construction.
 * setDefault should be called before showing the window so the fields and index refer to the layer
 * being edited. Cancel and the close box only hide the frame, so one instance can be reused.
 */
package irsa.oasis.display;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class specify the parameters of annotation such as color, name for display.
*/
  

public class AnoSpec extends JFrame implements ActionListener, ItemListener, FocusListener {

   /**
    * Lets the anonymous window listener reach this frame to hide it.
    */
   private JFrame f = this;
   private TextField name_tf;
   private Choice color_choice;

   private Button apply_b, cancel_b;

   /* for layout */
   private Font font = new Font("Courier", Font.PLAIN, 12);
   private Font bold_font = new Font("Courier", Font.BOLD, 12);
   private Color bgcolor = new Color(192, 192, 192);
   private Color white = new Color(255,255,255);


   private String nameStr = "ano";
   private String colorStr = "red";
   private UpdateLayerControl layerControl = null;
   /**
    * Position of the layer being edited, passed back unchanged to updateAno; only setDefault
    * changes it.
    */
   private int selected_index = 0;


   /**
    * The same thirteen names that Annotate's color mapping recognises.
    */
   private String[] color_values = {"white", "red", "yellow", "orange", "green", "blue", "magenta", "pink", "cyan", "gray", "lightgray", "darkgray", "black"};


   public AnoSpec(UpdateLayerControl layerControl) {

      setTitle("Annotation Spec");
      setFont(font);
      this.layerControl = layerControl;


      // Closing the window hides it rather than disposing it, so its fields remain for the next
      // setDefault.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            f.setVisible(false);
         }
      });


      /**************** name panel *****************************/
       
      JLabel name_lab = new JLabel("LayerName");
      name_lab.setFont(font);
      name_tf = new TextField(10);
      name_tf.setBackground(white);

      JPanel name_p1 = new JPanel();
      name_p1.setLayout(new FlowLayout());
      name_p1.setBackground(bgcolor);
      name_p1.setFont(font);
      name_p1.setBorder(BorderFactory.createRaisedBevelBorder());
      name_p1.add(name_lab);
      name_p1.add(name_tf);



      /************ color panel ***********************************/

      color_choice = new Choice();
      for (int i = 0; i < color_values.length; i++)
         color_choice.add(color_values[i]);
      color_choice.select(color_values[2]);


      JLabel color_lab = new JLabel("Color");
      color_lab.setFont(bold_font);

      JPanel color_p1 = new JPanel();
      color_p1.setLayout(new FlowLayout());
      color_p1.setBackground(bgcolor);
      color_p1.setFont(font);
      color_p1.setBorder(BorderFactory.createRaisedBevelBorder());
      color_p1.add(color_lab);
      color_p1.add(color_choice);

      /*************** button panel *********************************/

      apply_b = new Button("Apply");
      cancel_b = new Button("Cancel");

      JPanel apply_p = new JPanel();
      apply_p.setLayout(new FlowLayout());
      apply_p.setBackground(bgcolor);
      apply_p.setFont(font);
      apply_p.setBorder(BorderFactory.createRaisedBevelBorder());
      apply_p.add(new JLabel("      " ));
      apply_p.add(apply_b);
      apply_p.add(new JLabel("      " ));
      apply_p.add(cancel_b);
      apply_p.add(new JLabel("      " ));


      /****************************************************/

      JPanel global_p = new JPanel();
      global_p.setBackground(bgcolor);
      global_p.setLayout(new BorderLayout());
      global_p.setBorder(BorderFactory.createRaisedBevelBorder());

      global_p.add(name_p1, BorderLayout.NORTH);
      global_p.add(color_p1, BorderLayout.CENTER);
      global_p.add(apply_p, BorderLayout.SOUTH);
      setContentPane(global_p);


      /***************************************/

      name_tf.addActionListener(this);
      // The name is captured both on Enter and on focus loss, so Apply sees a name that was typed
      // and then left by clicking elsewhere.
      name_tf.addFocusListener(this);

      color_choice.addItemListener(this);
      
      
      apply_b.addActionListener(this);
      cancel_b.addActionListener(this);
   
   }


   public void setDefault(int selected_index, String nameStr, String colorStr) {
      this.selected_index = selected_index;
      this.nameStr = nameStr;
      this.colorStr = colorStr;

      // Choice.select with a name not in the list leaves the selection as it was, while colorStr
      // still takes the passed value.
      color_choice.select(colorStr);

      name_tf.setText(nameStr);
   }



   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == color_choice)
         colorStr = color_choice.getSelectedItem();
   }

   public void actionPerformed(ActionEvent e) {

      if (e.getSource() == name_tf)
         nameStr = name_tf.getText();

      if (e.getSource() == apply_b) {
         // Apply sends the current values but leaves the window open; only Cancel or the close box
         // hides it.
         layerControl.updateAno(selected_index, nameStr, colorStr);     
      }


      if (e.getSource() == cancel_b) {
         setVisible(false);
      }

   }


   public void focusLost(FocusEvent e) {
      // Reads the text when the field loses focus, covering edits not confirmed with Enter.
      if (e.getSource() == name_tf) 
         nameStr = name_tf.getText(); 
       
   }
   public void focusGained(FocusEvent e) {
      
   }

}
