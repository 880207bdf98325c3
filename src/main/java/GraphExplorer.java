/**
 * Creates the grid window and its control window, then links them both ways.
 */
public class GraphExplorer {
	public static void main(String[] args) {

		Visualization visualization = new Visualization();
		ToolBox tb = new ToolBox(visualization);
		
		visualization.setToolBox(tb);

		
	}
}
