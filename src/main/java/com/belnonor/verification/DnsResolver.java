package com.belnonor.verification;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

/**
 * provides custom DNS resolvers for nOTP to use
 */

class DnsResolver implements Dns {

    // dnsjava's default resolver as it stood before this class first replaced it
    private static final Resolver systemDefaultResolver = Lookup.getDefaultResolver();

    /**
     * Resolves through dnsjava using three fixed resolvers, then the system resolver.
     */
    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {

        // Replaces dnsjava's process-wide default resolver on every lookup, so other dnsjava users
        // in the process are affected too.
        initResolvers();
        try {
            // Only one address is returned, even when the host has several.
            return Collections.singletonList(Address.getByName(s));
        } catch (UnknownHostException e) {
            Log.w("nOTP/1.6.0", "DNS: UnknownHostException: " + e.getMessage());
            // The new exception carries no message; the original text appears only in the log.
            throw new UnknownHostException();
        }
    }

    private void initResolvers() {

        try {

            ExtendedResolver extendedResolver;
            Resolver systemResolver, primaryResolver, backupResolver, thirdBackupResolver;

            // you can get the default system DNS resolver
            systemResolver = systemDefaultResolver;

            // custom primary resolver
            primaryResolver = new SimpleResolver("8.8.8.8");

            // custom secondary resolver
            backupResolver = new SimpleResolver("8.8.4.4");

            //custom tertiary resolver
            thirdBackupResolver = new SimpleResolver("205.251.198.30");

            // an extended resolver wraps the given resolvers
            extendedResolver = new ExtendedResolver(new Resolver[]{
                    primaryResolver, backupResolver, thirdBackupResolver, systemResolver
            });

            // now replace the default resolver with our extended resolver
            Lookup.setDefaultResolver(extendedResolver);

        } catch (UnknownHostException e) {
            // If setup fails, the previous default resolver stays in place and the lookup still
            // proceeds.
            Log.w("nOTP/1.6.0", "DNS: Couldn't initialize custom resolvers" + e.getMessage());
        }
    }

}
