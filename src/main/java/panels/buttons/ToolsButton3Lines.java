package panels.buttons;

public class ToolsButton3Lines extends swing.component.TngButton
{
}
