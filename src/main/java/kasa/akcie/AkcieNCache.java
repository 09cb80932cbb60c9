package kasa.akcie;

public class AkcieNCache {
}
