package kasa;

public class VoucherSubtotal extends javax.swing.JPanel {
}
