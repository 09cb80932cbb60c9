package panels.buttons;

public class ToolsButtonMenu extends swing.component.TngButton
{
}
