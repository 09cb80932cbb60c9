package panels.buttons;

public class ToolsButtonSubmenu extends swing.component.TngButton
{
}
