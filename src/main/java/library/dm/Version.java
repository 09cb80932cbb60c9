package library.dm;

public class Version {
}
