/*
 * Unit checks with no window. They cover the Luhn check, what IdentifierFactory pulls out of free
 * text, the TVA number derived from a SIRET and identifier equality. They then check how PtFactory
 * groups partners whose identifiers share a TVA number.
 */
package com.ralsabex.cybbleshare;

import com.ralsabex.core.Util;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.models.Pt;
import com.ralsabex.models.factories.PtFactory;
import com.ralsabex.models.factories.identifiers.IdentifierFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules partners rest on: SIREN / SIRET / TVA identification with the Luhn key, and the grouping of partners by TVA number. */
class PartnerRulesTest {

    /**
     * Joins precision and value with a colon so one assertEquals checks both; no identifier found
     * gives null.
     */
    private static String id(String text) {
        IIdentifier identifier = IdentifierFactory.getIdentifierFromString(text);
        return identifier == null ? null : identifier.getPrecision() + ":" + identifier.getValue();
    }

    @Test
    void identifiesSirenSiretAndTva() {
        assertTrue(Util.getInstance().checkLuhn("55210055400013"));
        assertFalse(Util.getInstance().checkLuhn("55210055400014"));
        // A letter in the digits fails the check, not only a wrong last digit.
        assertFalse(Util.getInstance().checkLuhn("5521005540001A"));

        // Spaces inside the number are ignored, and the number is found amid other text.
        assertEquals("2:55210055400021", id("552 100 554 00021"));
        assertEquals("2:73282932000017", id("Bâti Ouest, SIRET 73282932000017, Nantes"));
        assertEquals("3:FR96552100554", id("TVA FR96552100554"));
        assertEquals("1:552100554", id("552100554"));
        // a SIRET whose key is wrong still gives its SIREN when that one is right; a TVA number with a wrong key gives nothing
        assertEquals("1:552100554", id("55210055400022"));
        assertNull(id("FR97552100554"));
        assertNull(id("123 456 789 01234"));
        assertNull(id("lyon@acme.example"));

        IIdentifier siret = IdentifierFactory.getIdentifierFromString("55210055400021");
        assertEquals("96", siret.getTvaPrefix());
        assertEquals("FR96552100554", siret.getTvaIdentifier().getValue());
        // A SIRET equals the TVA identifier derived from it, but not another SIRET of the same
        // SIREN 552100554.
        assertTrue(siret.equals(IdentifierFactory.getIdentifierFromString("FR96552100554")));
        assertFalse(siret.equals(IdentifierFactory.getIdentifierFromString("55210055400013")));
    }

    @Test
    void groupsPartnersSharingTva() throws Exception {
        // Three partners are built, two under SIREN 552100554 and one under another, each hydrated
        // with a distinct id.
        PtFactory factory = PtFactory.getInstance(null);
        int id = 1;
        for (String precision : new String[]{"55210055400013", "55210055400021", "73282932000017"}) {
            factory.getPt(IdentifierFactory.getIdentifierFromString(precision), 1).hydrate(new JsonParser("{\"id\":" + id++ + "}"));
        }

        HashMap<IIdentifier, HashSet<Pt>> collisions = factory.getTvaCollisionsList();
        // Only the shared TVA number becomes a key; the lone partner forms no group, and the
        // single group holds both SIRETs.
        assertEquals(Set.of("FR96552100554"), collisions.keySet().stream().map(IIdentifier::getValue).collect(Collectors.toSet()));
        assertEquals(Set.of("55210055400013", "55210055400021"),
                collisions.values().iterator().next().stream().map(p -> p.getIdentifier().getValue()).collect(Collectors.toSet()));
    }
}
