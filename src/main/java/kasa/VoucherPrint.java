package kasa;

public class VoucherPrint extends javax.swing.JPanel {
}
