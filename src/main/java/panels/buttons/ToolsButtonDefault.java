package panels.buttons;

public class ToolsButtonDefault extends swing.component.TngButton
{
}
