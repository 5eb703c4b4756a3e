package com.ralsabex.peer;

import org.h2.tools.SimpleResultSet;

/**
 * ResultSet sans colonne ni ligne (next() rend false), rendu par DB quand la requête n'a pas pu être exécutée
 */
public class ResultSetEmpty extends SimpleResultSet {
}
