/*
 * Checks that repeated DnsResolver lookups leave dnsjava's default resolver as one
 * ExtendedResolver with a fixed set of resolvers.
 */
package com.belnonor.verification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DnsResolverTest {

    @Test
    public void repeatedLookupsKeepOneFlatResolverChain() throws Exception {
        DnsResolver dns = new DnsResolver();
        // A literal IPv4 address resolves to itself.
        assertEquals(InetAddress.getByName("127.0.0.1"), dns.lookup("127.0.0.1").get(0));
        Resolver[] first = ((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers();
        dns.lookup("127.0.0.1");
        Resolver[] second = ((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers();

        // Still four resolvers after the second lookup, and the last is the same object, so the
        // chain was reused rather than grown.
        assertEquals(4, second.length);
        assertSame(first[3], second[3]);
    }
}
