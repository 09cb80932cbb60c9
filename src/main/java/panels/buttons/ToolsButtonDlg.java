package panels.buttons;

public class ToolsButtonDlg extends swing.component.TngButton
{
}
