/*
 * Builds a Swing control window that drives a Visualization grid window, positioned relative to
 * it. The constructor lays out the controls, attaches listeners that forward each change to the
 * matching Visualization setter, and then syncs the current control values across. The search
 * thread uses setStart to reset the button label when it finishes.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolBox extends JFrame {
	JButton action = new JButton("Start");
	/**
	 * Range 0 to 150 matches the clamp in Visualization.setSpeed, where each step sleeps 150 minus
	 * this value in ms: 10 gives 140 ms and 150 gives none.
	 */
	JSlider speed = new JSlider(0, 150, 10);
	/**
	 * Percent chance that each cell becomes a wall on the next start: 30 means rand.nextInt(100)
	 * below 30.
	 */
	JSlider wand = new JSlider(0, 100, 30);
	/**
	 * Cells per grid side, from 10 to 120.
	 */
	JSlider raster = new JSlider(10, 120, 100);
	JRadioButton breadth = new JRadioButton("Breadth");
	JRadioButton depth = new JRadioButton("Depth");
	ButtonGroup group = new ButtonGroup();
	JCheckBox diagonal = new JCheckBox("Erlaube diagonale Fortbewegung");
	Visualization visualization;

	public ToolBox(Visualization visualization) {
		this.visualization = visualization;
		setLocationRelativeTo(this.visualization);
		setResizable(false);
		initGUI();
		initializeListeners();
		// Visualization keeps its own defaults, so the slider and checkbox values are pushed here
		// to make the grid match what the controls show.
		sync();
		pack();
		setVisible(true);

	}

	private void initGUI() {
		JPanel p = new JPanel();
		JPanel actionpanel = new JPanel();
		JPanel breadthdepth = new JPanel();
		JPanel diagonalpanel = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		breadthdepth.add(breadth);
		breadth.setSelected(true);
		breadthdepth.add(depth);
		group.add(breadth);
		group.add(depth);
		
		p.add(breadthdepth);
		actionpanel.add(action);
		p.add(actionpanel);
		p.add(new JLabel("Geschwindigkeit"));
		
		p.add(speed);
		p.add(new JLabel("Rasterauflösung"));
		p.add(raster);
		p.add(new JLabel("Wanddichte"));
		p.add(wand);
		
		diagonalpanel.add(diagonal);
		
		p.add(diagonalpanel);
		add(p);
	}
	
	private void initializeListeners(){
		breadth.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				visualization.setMethod(Visualization.BREADTH);
			}
		});
		depth.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				visualization.setMethod(Visualization.DEPTH);
			}
		});
		action.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// The label is set to "Stop" before start() so the search thread, which calls
				// setStart when it ends, has the last word.
				if (visualization.isRunning()) {
					visualization.stop();
					action.setText("Start");
				} else {
					action.setText("Stop");
					visualization.start();
				}
			}
		});
		diagonal.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				visualization.setDiagonalAllowed(diagonal.isSelected());
			}
		});
		speed.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent arg0) {
				visualization.setSpeed(((JSlider) arg0.getSource()).getValue());
			}
		});
		raster.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent arg0) {
				// stop() joins the search thread first, so the grid array is not replaced while
				// that thread still indexes it.
				visualization.stop();
				visualization.setDimension(((JSlider) arg0.getSource()).getValue());
			}
		});
		wand.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent arg0) {
				// Density is only used when walls are drawn at the next start, so the running
				// search is ended.
				visualization.stop();
				visualization.setProbability(((JSlider) arg0.getSource()).getValue());
			}
		});
	}
	private void sync() {

		visualization.setSpeed(speed.getValue());
		visualization.setDimension(raster.getValue());
		visualization.setProbability(wand.getValue());
		visualization.setDiagonalAllowed(diagonal.isSelected());
	}

	/**
	 * Called from the search thread on its way out, so the button reads "Start" again after a
	 * finished or stopped run.
	 */
	public void setStart() {
		action.setText("Start");
	}

	/**
	 * Standalone entry point with the same wiring as GraphExplorer.main.
	 */
	public static void main(String[] args) {

		Visualization visualization = new Visualization();
		ToolBox tb = new ToolBox(visualization);
		
		visualization.setToolBox(tb);

		
	}
}
