package com.taltania.zcanitappenterprise.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 Clase de utilería para los CSD.
 */
public class CSDUtils {

    /**
     Valida que el CSD el cual puede ser la clave publica o el certificado que debera de ser un archivo .cer
     no tenga usos relacionados a cifrado u operaciones matematicas.
     */
    public static boolean isCSDValid(byte[] bytesFile) throws CertificateException {

        // Se crea el Factory para el CSD de tipo X509
        CertificateFactory certFactoryX509 = CertificateFactory.getInstance("X509");
        // Se crea una instancia X509Certificate para poder revisar los KeyUsage
        X509Certificate x509Certificate = (X509Certificate) certFactoryX509
                .generateCertificate(new ByteArrayInputStream(bytesFile));
        // Se obtiene el arreglo de bits que indica el tipo de uso del certificado.
        boolean[] keyUsage = x509Certificate.getKeyUsage();
        // Sin la extension KeyUsage el certificado no tiene restriccion de uso, por lo que no es valido.
        if (keyUsage == null)
            return false;
        // Se valida que el certificado no tenga ningun uso de cifrado u operaciones matematicas.
        for (int i = 2; i < keyUsage.length; i++) {
            // KeyUsage bits follow the X.509 order: 0 is digitalSignature and 1 is nonRepudiation.
            // Starting at 2 means any encipherment, key agreement or cert/CRL signing bit makes
            // the CSD invalid.
            if (keyUsage[i] == true)
                return false;
        }

        // Also reached when the array has two or fewer entries, since the loop then never runs.
        return true;
    }
}
