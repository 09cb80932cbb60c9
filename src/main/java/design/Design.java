package design;


public class Design {
}
