package kasa;

public class VoucherView extends javax.swing.JPanel {
}
