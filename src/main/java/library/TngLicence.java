package library;

public class TngLicence {
}
