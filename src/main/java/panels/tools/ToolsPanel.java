package panels.tools;

public class ToolsPanel extends panels.TngPanel
{
}
