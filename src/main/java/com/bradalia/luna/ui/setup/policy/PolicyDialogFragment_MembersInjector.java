/*
 * Fills the policyRepository field of a PolicyDialogFragment. create wraps a provider, and each
 * injectMembers call asks that provider for an instance and passes it to injectPolicyRepository,
 * which assigns the field directly.
 */
package com.bradalia.luna.ui.setup.policy;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PolicyDialogFragment_MembersInjector implements MembersInjector<PolicyDialogFragment> {
    private final Provider<PolicyRepository> policyRepositoryProvider;

    public PolicyDialogFragment_MembersInjector(
            Provider<PolicyRepository> policyRepositoryProvider) {
        this.policyRepositoryProvider = policyRepositoryProvider;
    }

    public static MembersInjector<PolicyDialogFragment> create(
            Provider<PolicyRepository> policyRepositoryProvider) {
        return new PolicyDialogFragment_MembersInjector(policyRepositoryProvider);
    }

    @Override
    public void injectMembers(PolicyDialogFragment instance) {
        injectPolicyRepository(instance, policyRepositoryProvider.get());
    }

    /**
     * Static, so callers that already hold a repository can set the field without a provider. The
     * field must be reachable from this package.
     */
    public static void injectPolicyRepository(PolicyDialogFragment instance,
            PolicyRepository policyRepository) {
        instance.policyRepository = policyRepository;
    }
}
