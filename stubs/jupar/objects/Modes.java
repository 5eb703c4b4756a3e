// Stand-in for the jupar updater library (not served by any registry): where an XML file is read from.
package jupar.objects;

public enum Modes { URL, FILE }
