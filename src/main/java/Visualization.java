/*
 * Fills a square grid with random walls and floods it from the top-left cell by breadth-first or
 * depth-first search on a background thread, repainting after each step. The int grid is shared:
 * the search thread writes cell states and Canvas reads them to pick colours. Setters called by
 * the control window change fields the thread reads as it runs; stop() clears the volatile run
 * flag and joins the thread. Breadth mode uses the FIFO queue, while depth mode recurses through
 * explore and queueNeighbours and leaves only the start point in the queue.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Visualization extends JFrame {
	static final int BREADTH = 0;
	static final int DEPTH = 1;

	/**
	 * Read each time a neighbour is found, so switching mid-run changes how later neighbours are
	 * handled.
	 */
	private int method = BREADTH;
	private int dimension = 100;
	private int probability = 30;

	private Canvas c = new Canvas();
	// cell states: 0 unvisited, 1 wall, 2 queued, 3 visited
	private int[][] data;
	private Random rand = new Random();
	/**
	 * In depth mode this only ever holds the start point.
	 */
	private LinkedList<Point> queue = new LinkedList<Point>();
	private int speed = 10;
	/**
	 * Written from the UI thread and read by the search thread.
	 */
	private volatile boolean run = false;
	private Thread search;
	private boolean diagonalAllowed = false;
	private Color unvisited = new Color(100, 100, 100);
	private Color wall = new Color(0, 0, 0);
	private Color visited = new Color(0, 28, 78);
	private Color inQueue = new Color(54, 87, 123);
	private ToolBox tb;

	public Visualization() {
		data = new int[dimension][dimension];
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(600, 600);
		add(c);

		c.repaint();
		setVisible(true);
	}

	public void setToolBox(ToolBox tb) {
		this.tb = tb;
	}

	/**
	 * Waits for the search thread to end, so a following start never runs beside it.
	 */
	public void stop() {
		run = false;
		if (search != null) {
			try {
				search.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public void start() {
		// Set before the thread starts, so a stop() during its setup is kept.
		run = true;
		// A large stack is requested because depth mode nests one explore frame per cell reached;
		// a 120 by 120 grid can nest up to 14400 deep.
		search = new Thread(null, null, "search", 1L << 26) {
			public void run() {
				for (int i = 0; i < dimension; i++) {
					for (int j = 0; j < dimension; j++) {
						int value = 0;
						// Walls are redrawn on each start: with probability 30, values 0 to 29 out
						// of 0 to 99 give a wall, about 30%.
						if (rand.nextInt(100) < probability) {
							value = 1;
						}
						data[i][j] = value;
					}
				}
				// The start cell is forced open even if it drew a wall, so the search always has a
				// cell to begin from.
				data[0][0] = 2;
				c.repaint();

				queue.clear();

				queue.add(new Point(0, 0));

				// Ends when every reachable cell is explored or when stop() clears run.
				while (queue.size() != 0 && run) {
					explore(queue.removeFirst());
				}
				// The label is reset while run still holds, so a run started after it keeps "Stop".
				tb.setStart();
				run = false;
			}
		};
		search.start();
	}

	public void setDimension(int dim) {
		dimension = dim;
		// The new array is all zeros, so walls and progress are cleared until the next start.
		data = new int[dimension][dimension];
		c.repaint();
	}

	public void setProbability(int p) {
		probability = p;
		c.repaint();
	}

	public void setMethod(int m) {
		method = m;
		c.repaint();
	}

	public void setSpeed(int s) {
		speed = s;
		// Clamping keeps the sleep 150 minus speed in 0 to 150 ms: 200 becomes 150, giving no
		// delay.
		if (speed > 150) {
			speed = 150;
		}
		if (speed < 0) {
			speed = 0;
		}
		c.repaint();
	}

	public void setDiagonalAllowed(boolean d) {
		diagonalAllowed = d;
	}

	public boolean isRunning() {
		return run;
	}

	/**
	 * Neighbours are handled before this cell is marked visited; in depth mode the cell keeps its
	 * queued colour until its whole recursive subtree is done.
	 */
	public void explore(Point p) {
		queueNeighbours(p);
		if (run) {
			data[p.x][p.y] = 3;

			c.repaint();

			try {
				Thread.sleep(150 - speed);
			} catch (Exception e) {
			}
		}
	}

	private void queueNeighbours(Point p) {
		for (int x = p.x - 1; x <= p.x + 1; x++) {
			for (int y = p.y - 1; y <= p.y + 1; y++) {
				// Skips the centre, keeps only cells differing in exactly one coordinate unless
				// diagonals are on, and checks bounds and that the cell is still 0. From (5,5),
				// (5,6) passes the XOR while (6,6) fails it.
				if (!(p.x == x && p.y == y)
						&& (((p.x == x) ^ (p.y == y)) || diagonalAllowed)
						&& x >= 0 && y >= 0 && x < dimension && y < dimension
						&& data[x][y] == 0) {
					if (run) {
						// Marking 2 at once keeps a cell from being reached twice.
						data[x][y] = 2;
						c.repaint();
						if (method == BREADTH) {
							queue.add(new Point(x, y));
						} else if (method == DEPTH) {
							try {
								Thread.sleep(150 - speed);
							} catch (Exception e) {
							}
							explore(new Point(x, y));
						}
					}
				}
			}
		}
	}

	public class Canvas extends JPanel {

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(new RenderingHints(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON));

			// Cells are filled before the lines so the grid lines stay visible on top.
			paintValues(g2d);
			makeGrid(g2d);
		}

		private void makeGrid(Graphics2D g2d) {
			double x, y;
			g2d.setPaint(Color.BLACK);
			g2d.setStroke(new BasicStroke(1));
			// Runs to dimension inclusive, giving dimension plus 1 lines each way so both outer
			// borders are drawn.
			for (int i = 0; i <= dimension; i++) {
				x = (double) i / dimension;
				y = (double) i / dimension;

				g2d.drawLine(0, (int) (y * this.getHeight()), this.getWidth(),
						(int) (y * this.getHeight()));
				g2d.drawLine((int) (x * this.getWidth()), 0,
						(int) (x * this.getWidth()), this.getHeight());

			}
		}

		private void paintValues(Graphics2D g2d) {
			double x, y;
			for (int i = 0; i < dimension; i++) {
				for (int j = 0; j < dimension; j++) {
					x = (((double) i) / dimension) * this.getWidth();
					y = (((double) j) / dimension) * this.getHeight();
					int value = data[i][j];
					Color color = Color.WHITE;

					if (value == 0) {
						color = unvisited;
					} else if (value == 1) {
						color = wall;
					} else if (value == 2) {
						color = inQueue;
					} else if (value == 3) {
						// Red grows with i+j across the grid: with dimension 100, cell (0,0) gets
						// 0 and (99,99) gets 198/100*50 = 99.
						color = new Color((int) (((double) (i + j) / dimension) * 50),
								visited.getGreen(), visited.getBlue());
					}

					g2d.setPaint(color);

					// Integer division truncates the cell size (590/100 gives 5 for a 5.9 step),
					// so 1 is added to make neighbouring cells overlap with no gap.
					g2d.fill(new Rectangle2D.Double(x, y, getWidth()
							/ dimension + 1, getHeight() / dimension + 1));

				}
			}
		}
	}

}
